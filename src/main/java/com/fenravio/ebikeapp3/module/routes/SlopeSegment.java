/*
 * Holds one stretch of a route: start and end points, its horizontal run in meters and its grade
 * in percent. Run and grade are fixed at construction, while the endpoints can be reset. The
 * getters return run and grade rounded to two decimals through a text round trip.
 */
package com.fenravio.ebikeapp3.module.routes;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SlopeSegment {
    
    private static final String TAG = "Segment";
    // Grade is % (ex. 10,5, 8.5 ...etc)
    public static final double RUN_HIGHLINE_RUN_THRESHOLD = 5.0;
    public static final double SHOW_WARNING_TAG_GRADE_UP_BOUND = 10.0;
    public static final double SLOPE_HIGHLINE_GRADE_THRESHOLD = 10.0; 
    public static final double IMPOSSIBLE_GRADE = 100.0;
    
    private double run;     // meter
    private double grade;
    private LatLng startPoint;
    private LatLng endPoint;

    /**
     * No checks are made, so a negative grade for a descent or a zero run is stored as given.
     */
    public SlopeSegment(LatLng startPoint, LatLng endPoint, double run, double grade) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.run = run;
        this.grade = grade;
    }
    
    /**
     * "#.##" keeps at most two decimals, e.g. 8.456 becomes 8.46. The text is written with '.' as
     * the decimal separator whatever the default locale, so parsing it back reads the same value.
     */
    private double roundTwoDecimals(double d) {
            DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            return Double.valueOf(twoDForm.format(d));
    }
    
    public LatLng getEndPoint() {
        return endPoint;
    }
    
    public double getGrade() {
        // Rounds on every call rather than once at construction, e.g. a stored 12.349 is returned
        // as 12.35.
        return roundTwoDecimals(grade);
    }
    
    public double getRun() {
        // Same rounding as the grade, e.g. a run of 48.678 m is returned as 48.68.
        return roundTwoDecimals(run);
    }
    
    public LatLng getStartPoint() {
        return startPoint;
    }
    
    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }
    
    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    public String toString() {
            // Prints the stored values without rounding, so they can differ from what the getters
            // return.
            return " run = " + run + " grade = " + grade;
            
    }

}
