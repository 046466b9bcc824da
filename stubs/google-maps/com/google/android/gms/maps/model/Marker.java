// Stand-in for Google Maps' Marker (play-services-maps can't be had here).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a stand-in GoogleMap, made by GoogleMap.addMarker. */
public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private String title;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        map.remove(this);
    }
}
