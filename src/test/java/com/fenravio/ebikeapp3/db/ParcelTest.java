/*
 * Writes parcelable objects into an Android Parcel and reads them back through their CREATOR.
 * Robolectric supplies a working Parcel on the JVM. Both tests share roundTrip, which writes,
 * rewinds, reads and recycles, so each check compares a new copy with the values set before
 * writing.
 */
package com.fenravio.ebikeapp3.db;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding
        // createFromParcel would start reading after everything that was written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void elevationPointsKeepTheirOrderAndValues() {
        ElevationInfo info = new ElevationInfo();
        info.add3Dimensions(121.5, 25.0, 10.5);
        info.add3Dimensions(121.6, 25.1, 30.0);
        ElevationInfo copy = roundTrip(info, ElevationInfo.CREATOR);
        assertEquals(2, copy.getThreeDimensions().size());
        // Reading lng and lat from index 1 and elevation from index 0 checks two things: the
        // points keep their insertion order, and each coordinate lands in its own field.
        assertEquals(121.6, copy.getThreeDimensions().get(1).getLng(), 1e-9);
        assertEquals(25.1, copy.getThreeDimensions().get(1).getLat(), 1e-9);
        assertEquals(10.5, copy.getThreeDimensions().get(0).getElevation(), 1e-9);
    }

    @Test
    public void beansKeepTheirIdAndDistanceThroughAParcel() {
        HauntBean haunt = new HauntBean();
        haunt.setId(42);
        haunt.setName("Home");
        haunt.setLatlng(new LatLng(25.0, 121.5));
        HauntBean hauntCopy = roundTrip(haunt, HauntBean.CREATOR);
        assertEquals(42, hauntCopy.getId());
        assertEquals("Home", hauntCopy.getName());

        SpotBean spot = new SpotBean();
        spot.setCumulativeDistance(3.5f);
        spot.setIndexOfCategory(2);
        SpotBean spotCopy = roundTrip(spot, SpotBean.CREATOR);
        assertEquals(3.5f, spotCopy.getCumulativeDistance(), 0);
        assertEquals(2, spotCopy.getIndexOfCategory());
    }
}
