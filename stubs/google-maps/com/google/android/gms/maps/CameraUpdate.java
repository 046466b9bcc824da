// Stand-in for Google Maps' CameraUpdate (play-services-maps needs the Play services app).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** A move of the camera: from the current position to the next one. */
public final class CameraUpdate {

    final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }
}
