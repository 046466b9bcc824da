/*
 * Holds an ordered list of longitude, latitude and elevation points, and makes it Parcelable so it
 * can be put into an Intent or Bundle. writeToParcel writes the list with writeList, and the
 * private Parcel constructor reads it back with readList. The two must stay symmetric. toString
 * prints one point per line.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ElevationInfo implements Parcelable {
    /**
     * Parcelable reading needs this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ElevationInfo> CREATOR = new Creator<ElevationInfo>() {
        @Override
        public ElevationInfo createFromParcel(Parcel parcel) {
            return new ElevationInfo(parcel);
        }

        @Override
        public ElevationInfo[] newArray(int i) {
            return new ElevationInfo[i];
        }
    };

    /**
     * Initialised at declaration so that both constructors start from an empty list, and readList
     * then appends into it.
     */
    private List<ThreeDimension> mThreeDimensions = new ArrayList<>();

    public ElevationInfo() {
    }

    private ElevationInfo(Parcel parcel) {
        // ThreeDimension's class loader is passed so that readList can recreate the list's
        // elements.
        parcel.readList(mThreeDimensions, ThreeDimension.class.getClassLoader());
    }

    public void add3Dimensions(double longitude, double latitude, double elevation) {
        mThreeDimensions.add(new ThreeDimension(longitude, latitude, elevation));
    }

    /**
     * Appends to the existing points rather than replacing them.
     */
    public void addAll(List<ThreeDimension> threeDimensions) {
        mThreeDimensions.addAll(threeDimensions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live list, so changes made by the caller alter this object.
     */
    public List<ThreeDimension> getThreeDimensions() {
        return mThreeDimensions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ThreeDimension value : mThreeDimensions) {
            sb.append(value.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(mThreeDimensions);
    }
}
