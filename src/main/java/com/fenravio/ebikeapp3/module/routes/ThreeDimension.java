/*
 * Holds one fixed point of an elevation profile and lets it travel in a Parcel. writeToParcel and
 * createFromParcel must use the same order: longitude, latitude, elevation.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of an elevation profile: longitude, latitude and elevation in metres.
 */
public class ThreeDimension implements Parcelable {
    public static final Creator<ThreeDimension> CREATOR = new Creator<ThreeDimension>() {
        @Override
        public ThreeDimension createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the three reads come back as longitude,
            // latitude and elevation, matching writeToParcel.
            return new ThreeDimension(parcel.readDouble(), parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public ThreeDimension[] newArray(int i) {
            return new ThreeDimension[i];
        }
    };

    private final double mLng;
    private final double mLat;
    private final double mElevation;

    public ThreeDimension(double lng, double lat, double elevation) {
        mLng = lng;
        mLat = lat;
        mElevation = elevation;
    }

    public double getLng() {
        return mLng;
    }

    public double getLat() {
        return mLat;
    }

    public double getElevation() {
        return mElevation;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(mLng);
        parcel.writeDouble(mLat);
        parcel.writeDouble(mElevation);
    }

    @Override
    public String toString() {
        return "lng = " + mLng + " lat = " + mLat + " elevation = " + mElevation;
    }
}
