/*
 * Holds one travel record: name, note, date string, thumbnail name, rating and distance, plus the
 * inherited id. It is Parcelable. writeToParcel flattens the id and fields in a fixed order, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.fenravio.ebikeapp3.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelRecordBean extends Bean implements Parcelable
{
    private String name, note, date, thumbnailName;
    private float rating, distance;

    /**
     * Name, note and date get readable defaults. thumbnailName stays null, and rating and distance
     * stay 0, until they are set.
     */
    public TravelRecordBean()
    {
        name = "My Trip";
        note = "NA";
        date = "NA";
    }

    public String getDate()
    {
        return date;
    }

    public float getDistance()
    {
        return distance;
    }

    public String getName()
    {
        return name;
    }

    public String getNote()
    {
        return note;
    }

    public float getRating()
    {
        return rating;
    }

    public String getThumbnailName()
    {
        return thumbnailName;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setDistance(float distance)
    {
        this.distance = distance;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setRating(float rating)
    {
        this.rating = rating;
    }

    public void setThumbnailName(String thumbnailName)
    {
        this.thumbnailName = thumbnailName;
    }

    @Override
    public String toString()
    {
        return "TravelRecordBean : date = " + date + " name = " + name + " note = " + note + " distance = " + distance + " rating = " + rating
                + " thumbnailName = " + thumbnailName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is id, date, name, note, thumbnailName, distance, rating, and it must match
        // the Parcel constructor exactly. The two floats are read by position, so swapping
        // distance and rating here would swap their values on the other side.
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(note);
        // thumbnailName may still be null here; writeString and readString carry a null string
        // through as null.
        dest.writeString(thumbnailName);
        dest.writeFloat(distance);
        dest.writeFloat(rating);
    }

    /**
     * The platform calls createFromParcel to rebuild a record through the private constructor;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<TravelRecordBean> CREATOR = new Creator<TravelRecordBean>()
    {
        @Override
        public TravelRecordBean createFromParcel(Parcel source)
        {
            return new TravelRecordBean(source);
        }

        @Override
        public TravelRecordBean[] newArray(int size)
        {
            return new TravelRecordBean[size];
        }
    };

    private TravelRecordBean(Parcel in)
    {
        id = in.readLong();
        date = in.readString();
        name = in.readString();
        note = in.readString();
        thumbnailName = in.readString();
        distance = in.readFloat();
        rating = in.readFloat();
    }
}
