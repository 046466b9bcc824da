// Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs the Play services app).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a drawable resource id, or a bitmap (then the id is 0). */
public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
