/*
 * Draws a planned route's steep stretches, slope markers and destination marker on a Google map.
 * It keeps the options used for each in a PerformingRecord so the same drawing can be put back
 * later. The drawing methods add to the map and then store their options in mRecord.
 * replayPerformingRecord reads a record, possibly one restored from a Parcel, and adds its
 * contents to the map again. Grade figures come from a SlopeCalculator, which, like
 * mElevationInfo, is set only by the three-argument constructor.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.SlopeCalculator;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PlannedRoutePerformer {
    
    private static final String TAG = "PlannedRoutePerformer";
    private Context mContext;
    private GoogleMap mGmap;
    private ElevationInfo mElevationInfo;
    /**
     * Starts empty, so a record taken before any drawing holds no lines, no slope markers and a
     * destination option without a position.
     */
    private PerformingRecord mRecord = new PerformingRecord();
    private SlopeCalculator mSlopeCalculator;
    
    /**
     * Parcelable holder of the map options drawn so far. Its lists are stored and returned by
     * reference, with no copying in any setter or getter.
     */
    public static class PerformingRecord implements Parcelable {
        
        private List<PolylineOptions> lineOpts;
        private MarkerOptions destMarkOpt;
        private List<MarkerOptions> slopeMarkOpts;
        
        public PerformingRecord() {
            lineOpts = new ArrayList<PolylineOptions>();
            destMarkOpt = new MarkerOptions();
            slopeMarkOpts = new ArrayList<MarkerOptions>();
        }
        
        /**
         * Reads fields in the order writeToParcel writes them: lines, destination marker, slope
         * markers. Changing the order on one side without the other misaligns the parcel.
         */
        private PerformingRecord(Parcel parcel) {
            lineOpts = new ArrayList<PolylineOptions>();
            parcel.readList(
                    lineOpts,
                    PolylineOptions.class.
                    getClassLoader());
            destMarkOpt = parcel.readParcelable(
                    MarkerOptions.class.getClassLoader());
            slopeMarkOpts = new ArrayList<MarkerOptions>();
            parcel.readList(
                    slopeMarkOpts,
                    MarkerOptions.class.getClassLoader());
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        public MarkerOptions getDestMarkOption() {
            return destMarkOpt;
        }
            
        public List<PolylineOptions> getLines() {
            return lineOpts;
        }
        
        public List<MarkerOptions> getSlopeMarkOptions() {
            return slopeMarkOpts;
        }
        
        public void setDestMarkOption(MarkerOptions opt) {
            destMarkOpt = opt;
        }
        
        public void setLineOptions(List<PolylineOptions> opts) {
            lineOpts = opts;
        }
        
        public void setSlopeMarkOptions(List<MarkerOptions> opts) {
            slopeMarkOpts = opts;
        }
            
        @Override
        public String toString() {
            return "lineOpts size = " + lineOpts.size() + 
                    " slopeMarkOpts size = " + slopeMarkOpts.size();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(lineOpts);
            dest.writeParcelable(destMarkOpt, 0);
            dest.writeList(slopeMarkOpts);
        }

        /**
         * Required by Parcelable; rebuilds each record through the private parcel constructor.
         */
        public static final Parcelable.Creator<PerformingRecord> CREATOR =
                new Parcelable.Creator<PerformingRecord>() {
                    @Override
                    public PerformingRecord createFromParcel(Parcel source) {
                        return new PerformingRecord(source);
                    }
                    
                    @Override
                    public PerformingRecord[] newArray(int size) {
                        return new PerformingRecord[size];
                    }
                };
            
    }
    
    public PlannedRoutePerformer(Context c,
            GoogleMap gmap) {
        mContext = c;
        mGmap = gmap;
    }
    
    public PlannedRoutePerformer(Context c,
            GoogleMap gmap,
            ElevationInfo info) {
        this(c, gmap);
        mElevationInfo = info;
        mSlopeCalculator = new SlopeCalculator();
    }
    
    
    /**
     * Draws only the steep pairs of elevation points chosen by RouteDrawer, in the route_slope
     * color at width 10. Any lines already in the record are replaced by these, not added to.
     */
    public void drawSlopeLines() {
        int color = mContext.getResources().getColor(R.color.route_slope);
        List<PolylineOptions> slopeLineOpts = RouteDrawer
                    .drawSlopeLines(mElevationInfo, mGmap, color, 10);
        mRecord.setLineOptions(slopeLineOpts); 
    }
    
    /**
     * The value comes straight from the SlopeCalculator made in the three-argument constructor;
     * the two-argument constructor leaves that field unset.
     */
    public double getAvgGrade() {
        return mSlopeCalculator.getAvgGrade();
    }
    
    public double getMaxGrade() {
        return mSlopeCalculator.getMaxGrade();
    }
    
    public PerformingRecord getPerformingRecord() {
            return mRecord;
    }
    
    /**
     * Redraws a saved record in this order: lines, slope markers, then the destination marker.
     * Each marker is registered with the adapter so its info window knows the marker type. The
     * destination marker is added once showDetailMarker has given it a position.
     */
    public void replayPerformingRecord(
            PerformingRecord record,
            MarkerInfoWindowAdapter infoWindowAdapter) {
        for (PolylineOptions lineOpt : record.getLines()) {
                Log.d(TAG, "lineOpt = " + lineOpt);
                mGmap.addPolyline(lineOpt);
        }
        Marker marker = null;
        for (MarkerOptions opt : record.getSlopeMarkOptions()) {
            marker = mGmap.addMarker(opt);
            infoWindowAdapter.recordTypeOfMarker(
                    marker, MarkerInfoWindowAdapter.MARKER_TYPE.SLOPE);
        }
        if (record.getDestMarkOption().getPosition() != null) {
            marker = mGmap.addMarker(record.getDestMarkOption());
            infoWindowAdapter.recordTypeOfMarker(marker, MarkerInfoWindowAdapter.MARKER_TYPE.DEST);
        }
    }
    
    /**
     * Adds a red marker at dest, opens its info window at once and stores the options as the
     * record's destination so a later replay redraws it. A second call replaces the stored
     * destination but does not remove the earlier marker from the map.
     */
    public Marker showDetailMarker(LatLng dest) {
        MarkerOptions opt = new MarkerOptions().position(dest)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
        Marker marker = mGmap.addMarker(opt);
        marker.showInfoWindow();
        mRecord.setDestMarkOption(opt);
        return marker;
    }
    
    /**
     * Places one marker per segment at its start point, titled with grade and run. For example, a
     * run of 48.6 is rounded to whole meters, giving a title ending in "% | 49m". The returned
     * markers and the recorded options keep the same order, and each call replaces the recorded
     * slope markers rather than adding to them.
     */
    public List<Marker> showSlopeMarkers(List<SlopeSegment> segments) {
        List<Marker> markers = new ArrayList<Marker>();
        List<MarkerOptions> opts = new ArrayList<MarkerOptions>();
        for (SlopeSegment s : segments) {
            try {
                LatLng p = s.getStartPoint();
                double grade = s.getGrade();
                double run = s.getRun();
                MarkerOptions opt = new MarkerOptions().position(p)
                        .title(Util.formatDecimal(grade, 1) + "% | " + 
                        Math.round(run) + "m")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_slope));
                markers.add(mGmap.addMarker(opt));
                opts.add(opt);
            } catch (NumberFormatException ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }
        mRecord.setSlopeMarkOptions(opts);
        return markers;
    }
    
}
