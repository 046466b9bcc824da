/*
 * Collects Trackpoints in insertion order; PolylineEncoder walks them in that order, so the order
 * decides the encoded path.
 */
package com.fenravio.ebikeapp3.module.polylineencoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The points PolylineEncoder encodes, in the order they were added.
 */
public class Track {
    private List<Trackpoint> mTrackpoints = new ArrayList<>();

    public void addTrackpoint(Trackpoint trackpoint) {
        mTrackpoints.add(trackpoint);
    }

    public List<Trackpoint> getTrackpoints() {
        // Returns the list itself, so any change made through it changes the track.
        return mTrackpoints;
    }
}
