/*
 * Holds a bike's phone number, password, name, type, position and time, and lets Android
 * components pass it as a Parcelable. writeToParcel flattens the inherited id and every field in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in the
 * same order. The type travels as its enum constant name and is turned back into the enum with
 * valueOf.
 */
package com.fenravio.ebikeapp3.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class BikeInfoBean extends Bean implements Parcelable
{
    private String mPhoneNumber, mPassword, mName, mTime;
    private BIKE_TYPE mType;
    private LatLng mLatlng;

    /**
     * Gives every field a non-null default, with type LION and position 0,0, so toString, which
     * calls mType.name() and reads the LatLng coordinates, works on a fresh instance.
     */
    public BikeInfoBean()
    {
        mPhoneNumber = "";
        mPassword = "";
        mName = "";
        mType = BIKE_TYPE.LION;
        mLatlng = new LatLng(0.0, 0.0);
        mTime = "00:00:00";
    }

    public enum BIKE_TYPE
    {
        LION, PANTHER, JAGUAR
    }

    /**
     * Matches the exact, case-sensitive constant name, so "PANTHER" gives PANTHER. Any other
     * string, such as "panther", makes valueOf throw IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static BIKE_TYPE getTypeFromName(String name)
    {
        return BIKE_TYPE.valueOf(name);
    }

    public LatLng getLatlng()
    {
        return mLatlng;
    }

    public String getName()
    {
        return mName;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public String getPhoneNumber()
    {
        return mPhoneNumber;
    }

    public String getTime()
    {
        return mTime;
    }

    public BIKE_TYPE getType()
    {
        return mType;
    }

    public void setLatlng(LatLng latlng)
    {
        this.mLatlng = latlng;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public void setPassword(String password)
    {
        this.mPassword = password;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.mPhoneNumber = phoneNumber;
    }

    public void setTime(String time)
    {
        this.mTime = time;
    }

    public void setType(BIKE_TYPE type)
    {
        this.mType = type;
    }

    @Override
    public String toString()
    {
        return "phone number = " + mPhoneNumber + " password = " + mPassword + " name = " + mName + " type = " + mType.name() + " lat = "
                + mLatlng.latitude + " lng = " + mLatlng.longitude + " time = " + mTime;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is id, phone number, password, name, time, type name, position. The Parcel
        // constructor reads them in this exact order, so the two must change together.
        dest.writeLong(id);
        dest.writeString(mPhoneNumber);
        dest.writeString(mPassword);
        dest.writeString(mName);
        dest.writeString(mTime);
        // The type is stored as its constant name, so mType must not be null when this runs.
        dest.writeString(mType.name());
        dest.writeParcelable(mLatlng, 0);

    }

    /**
     * The platform calls createFromParcel to rebuild an instance through the private constructor;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<BikeInfoBean> CREATOR = new Creator<BikeInfoBean>()
    {
        @Override
        public BikeInfoBean createFromParcel(Parcel source)
        {
            return new BikeInfoBean(source);
        }

        @Override
        public BikeInfoBean[] newArray(int size)
        {
            return new BikeInfoBean[size];
        }
    };

    private BikeInfoBean(Parcel in)
    {
        id = in.readLong();
        mPhoneNumber = in.readString();
        mPassword = in.readString();
        mName = in.readString();
        mTime = in.readString();
        // Reverses the name written by writeToParcel; a string that is not a constant name would
        // throw IllegalArgumentException.
        mType = BIKE_TYPE.valueOf(in.readString());
        // Passing the LatLng class loader lets the platform locate the LatLng class when it
        // unmarshals the nested Parcelable.
        mLatlng = in.readParcelable(LatLng.class.getClassLoader());
    }
}
