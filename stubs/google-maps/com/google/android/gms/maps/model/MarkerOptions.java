// Stand-in for Google Maps' MarkerOptions (play-services-maps needs the Play services app).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps a marker's position, title, snippet, icon and anchor, far fewer options than the library's
 * MarkerOptions, and only position has a getter.
 */
public final class MarkerOptions implements Parcelable {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is the stub's own, with the icon as a resource id and bitmap, unlike
        // the library's.
        dest.writeParcelable(position, flags);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeFloat(anchorU);
        dest.writeFloat(anchorV);
        dest.writeInt(icon == null ? 0 : 1);
        if (icon != null) {
            dest.writeInt(icon.resourceId);
            dest.writeParcelable(icon.bitmap, flags);
        }
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel in) {
            MarkerOptions options = new MarkerOptions()
                    .position(in.readParcelable(LatLng.class.getClassLoader()))
                    .title(in.readString())
                    .snippet(in.readString())
                    .anchor(in.readFloat(), in.readFloat());
            if (in.readInt() == 1) {
                options.icon(new BitmapDescriptor(in.readInt(),
                        in.readParcelable(Bitmap.class.getClassLoader())));
            }
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
