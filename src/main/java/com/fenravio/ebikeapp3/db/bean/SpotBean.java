/*
 * Holds a place marked on a trip: time, name, note, position, category index, ratting, elevation,
 * cumulative distance and the owning travel record id. It implements Parcelable so that Android
 * components can pass it around. writeToParcel flattens the inherited id and every field, and the
 * private Parcel constructor, reached through CREATOR, reads them back in the same order. toString
 * builds a one-line summary and leaves out the coordinates when latlng is null.
 */
package com.fenravio.ebikeapp3.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class SpotBean extends Bean implements Parcelable
{
    private String time, name, note;
    private LatLng latlng;
    private int indexOfCategory;
    private float ratting, cumulativeDistance;
    private double elevation;
    private long travelRecordId;

    /**
     * Strings start empty and the position starts at 0,0, so a fresh spot has no null strings or
     * position. indexOfCategory and elevation keep their zero field defaults.
     */
    public SpotBean()
    {
        note = "";
        name = "";
        time = "";
        latlng = new LatLng(0.0, 0.0);
        ratting = (float) 0.0;
        travelRecordId = 0;
        cumulativeDistance = 0;
    }

    public float getCumulativeDistance()
    {
        return cumulativeDistance;
    }

    public double getElevation()
    {
        return elevation;
    }

    public int getIndexOfCategory()
    {
        return indexOfCategory;
    }

    public LatLng getLatlng()
    {
        return latlng;
    }

    public String getName()
    {
        return name;
    }

    public String getNote()
    {
        return note;
    }

    public float getRatting()
    {
        return ratting;
    }

    public String getTime()
    {
        return time;
    }

    public long getTravelRecordId()
    {
        return travelRecordId;
    }

    public void setCumulativeDistance(float cumulativeDistance)
    {
        this.cumulativeDistance = cumulativeDistance;
    }

    public void setElevation(double elevation)
    {
        this.elevation = elevation;
    }

    public void setIndexOfCategory(int indexOfCategory)
    {
        this.indexOfCategory = indexOfCategory;
    }

    public void setLatlng(LatLng latlng)
    {
        this.latlng = latlng;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setRatting(float ratting)
    {
        this.ratting = ratting;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setTravelRecordId(long travelRecordId)
    {
        this.travelRecordId = travelRecordId;
    }

    @Override
    public String toString()
    {
        // setLatlng accepts null, so this branch leaves out the coordinates instead of
        // dereferencing a null latlng. Apart from the coordinates, both branches report the same
        // fields.
        if (latlng != null)
            return "Spot time=" + time + " name = " + name + " note = " + note + " indexOfCategory = " + indexOfCategory + " ratting = " + ratting
                    + " lat = " + latlng.latitude + " lng = " + latlng.longitude + " elevation" + elevation + " travelRecordId = " + travelRecordId
                    + " cumulative distance = " + cumulativeDistance;
        else
            return "Spot time=" + time + " name = " + name + " note = " + note + " indexOfCategory = " + indexOfCategory + " ratting = " + ratting
                    + " elevation" + elevation + " travelRecordId = " + travelRecordId + " cumulative distance = " + cumulativeDistance;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads these fields in this exact order: id, time, name, note,
        // latlng, elevation, ratting, travelRecordId, indexOfCategory, cumulativeDistance. Both
        // sides must change together.
        dest.writeLong(id);
        dest.writeString(time);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeParcelable(latlng, 0);
        // The numeric fields are written at fixed widths, in the order double, float, long, int,
        // float. Reading any of them at a different width or position would shift every value read
        // after it.
        dest.writeDouble(elevation);
        dest.writeFloat(ratting);
        dest.writeLong(travelRecordId);
        dest.writeInt(indexOfCategory);
        dest.writeFloat(cumulativeDistance);
    }

    /**
     * The platform calls createFromParcel to rebuild a spot through the private constructor;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<SpotBean> CREATOR = new Creator<SpotBean>()
    {
        @Override
        public SpotBean createFromParcel(Parcel source)
        {
            return new SpotBean(source);
        }

        @Override
        public SpotBean[] newArray(int size)
        {
            return new SpotBean[size];
        }
    };

    private SpotBean(Parcel in)
    {
        id = in.readLong();
        time = in.readString();
        name = in.readString();
        note = in.readString();
        // Passing the LatLng class loader lets the platform locate the LatLng class while
        // unmarshalling. A null position written by writeParcelable comes back as null.
        latlng = in.readParcelable(LatLng.class.getClassLoader());
        elevation = in.readDouble();
        ratting = in.readFloat();
        travelRecordId = in.readLong();
        indexOfCategory = in.readInt();
        cumulativeDistance = in.readFloat();
    }

}
