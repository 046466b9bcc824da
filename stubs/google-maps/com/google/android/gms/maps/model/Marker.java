// Stand-in for Google Maps' Marker (play-services-maps needs the Play services app).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a stand-in GoogleMap, made by GoogleMap.addMarker. */
public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private String title;
    private final String snippet;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    public Marker(GoogleMap map, MarkerOptions options) {
        // Only position, title and snippet are taken from the options. The SDK marker also uses
        // the options' icon and anchor.
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Where the marker's image sits on its position, as fractions of the image.
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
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
