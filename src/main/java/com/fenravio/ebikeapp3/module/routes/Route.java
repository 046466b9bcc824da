/*
 * Collects the decoded points and the steps of one planned route; GoogleParser fills it, and
 * Routing turns its points into polyline options.
 */
package com.fenravio.ebikeapp3.module.routes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A route the directions service planned: its points in order and its steps.
 */
public class Route {
    private final List<LatLng> mPoints = new ArrayList<>();
    private final List<Segment> mSegments = new ArrayList<>();

    public void addPoints(List<LatLng> points) {
        mPoints.addAll(points);
    }

    public void addSegment(Segment segment) {
        mSegments.add(segment);
    }

    /**
     * In metres: the lengths of the steps added up.
     */
    public int getLength() {
        // Example: steps of 120, 450 and 30 give 600; a route with no steps gives 0.
        int length = 0;
        for (Segment segment : mSegments) {
            length += segment.getLength();
        }
        return length;
    }

    public List<LatLng> getPoints() {
        // Returns the list itself, not a copy.
        return mPoints;
    }
}
