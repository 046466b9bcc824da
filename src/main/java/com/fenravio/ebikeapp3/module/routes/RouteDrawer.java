/*
 * Static helpers that draw a route on a Google map and judge which stretches are steep.
 * drawFlatLines adds the whole route as one polyline. drawSlopeLines adds a short line for each
 * steep pair of neighbouring points, using the grade test in isSteepSlope.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.content.Context;
import android.location.Location;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteDrawer {

    private static final double SLOPE_HIGHLINE_GRADE_THRESHOLD = 10.0;
    private static final double IMPOSSIBLE_GRADE = 100.0;
    
    public static PolylineOptions drawFlatLines(Context context, GoogleMap gmap, List<LatLng> routePoints) {
        PolylineOptions opt = new PolylineOptions();
        opt.addAll(routePoints);
        opt.color(context.getResources().getColor(R.color.route_flat));
        gmap.addPolyline(opt);
        return opt;
    }
    
    /**
     * Walks neighbouring pairs of elevation points; a list with fewer than two points draws
     * nothing and returns an empty list. Only steep pairs are drawn and returned, so the result
     * can hold fewer lines than the route has pairs.
     */
    public static List<PolylineOptions> drawSlopeLines(
            ElevationInfo info, GoogleMap gmap, int lineColor, int lineWidth) {
        List<ThreeDimension> threeDimension = info.getThreeDimensions();
        List<PolylineOptions> lineOpts = new ArrayList<PolylineOptions>();
        for (int j = 0; j < threeDimension.size() - 1; j++) {
            PolylineOptions opt = new PolylineOptions();
            ThreeDimension p1 = threeDimension.get(j);
            ThreeDimension p2 = threeDimension.get(j + 1);
            opt.add(new LatLng(p1.getLat(), p1.getLng()));
            opt.add(new LatLng(p2.getLat(), p2.getLng()));
            if (isSteepSlope(p1, p2, null)) {
                opt.color(lineColor).width(lineWidth);
                gmap.addPolyline(opt);
                lineOpts.add(opt);
            }
        }
        return lineOpts;
    }
    
    /**
     * Grade is rise over the ground distance from Location.distanceBetween, in percent: a 12 m
     * climb over 100 m gives 12, which counts as steep. A zero run yields grade 0, descents give
     * negative grades and exactly 10 is not above the threshold, so all three return false. When
     * runRiseGrade is not null it needs at least three slots and receives run, rise and grade.
     */
    public static boolean isSteepSlope(ThreeDimension p1, ThreeDimension p2, double[] runRiseGrade) {
        double rise = p2.getElevation() - p1.getElevation();
        float[] result = new float[3];
        Location.distanceBetween(p1.getLat(), p1.getLng(), p2.getLat(), p2.getLng(), result);
        double run = result[0];
        double grade = 0;
        if (run > 0) {
            grade = (rise / run) * 100.0;
        }
        if (runRiseGrade != null) {
            runRiseGrade[0] = run;
            runRiseGrade[1] = rise;
            runRiseGrade[2] = grade;
        }
        return (grade < IMPOSSIBLE_GRADE && grade > SLOPE_HIGHLINE_GRADE_THRESHOLD);
    }
    
}
