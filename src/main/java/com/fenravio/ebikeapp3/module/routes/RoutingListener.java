/*
 * Callbacks for a routing run: start, success with the route polyline, and failure.
 */
package com.fenravio.ebikeapp3.module.routes;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {
    public void onRoutingStart();
    public void onRoutingSuccess(PolylineOptions polylineOptions);
    public void onRoutingFailure();
}
