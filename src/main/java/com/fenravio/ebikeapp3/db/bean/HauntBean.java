/*
 * Holds a named map position with the inherited id, and carries it between Android components as a
 * Parcelable. writeToParcel flattens it, and the private Parcel constructor, reached through
 * CREATOR, reads it back.
 */
package com.fenravio.ebikeapp3.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class HauntBean extends Bean implements Parcelable
{
    private String name;
    private LatLng latlng;

    /**
     * Leaves name and latlng null until their setters run. toString reads latlng's coordinates, so
     * it needs a position set first.
     */
    public HauntBean()
    {
        super();
    }

    public LatLng getLatlng()
    {
        return latlng;
    }

    public String getName()
    {
        return name;
    }

    public void setLatlng(LatLng latlng)
    {
        this.latlng = latlng;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "HauntBean : id = " + id + " name = " + name + " lat = " + latlng.latitude + " lng = " + latlng.longitude;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is id, latlng, then name. The Parcel constructor reads them in the same
        // order, and the two must change together.
        dest.writeLong(id);
        dest.writeParcelable(latlng, 0);
        dest.writeString(name);
    }

    /**
     * The platform calls createFromParcel to rebuild an instance through the private constructor,
     * and newArray to allocate an empty array of the given size.
     */
    public static final Creator<HauntBean> CREATOR = new Creator<HauntBean>()
    {
        @Override
        public HauntBean createFromParcel(Parcel source)
        {
            return new HauntBean(source);
        }

        @Override
        public HauntBean[] newArray(int size)
        {
            return new HauntBean[size];
        }
    };

    private HauntBean(Parcel in)
    {
        id = in.readLong();
        latlng = in.readParcelable(LatLng.class.getClassLoader());
        name = in.readString();
    }

}
