// Stand-in for Google Maps' GoogleMap (play-services-maps needs the Play services app).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, polylines, camera and listeners, and calls the
 * listeners back on the main thread. Besides the SDK's members it has the stand-in's own: markers
 * and polylines report to it (showInfoWindow, remove), and a test reads it (getMarkers,
 * getPolylines) and plays the user's taps (clickMap, clickMarker, clickInfoWindow).
 */
public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // the SDK starts on the whole world, centred on 0,0
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private CancelableCallback animation;
    private final Runnable finishAnimation = () -> {
        CancelableCallback finished = animation;
        animation = null;
        if (finished != null) {
            finished.onFinish();
        }
    };
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; an animation still running is cancelled. */
    public void moveCamera(CameraUpdate update) {
        CancelableCallback cancelled = animation;
        animation = null;
        mainHandler.removeCallbacks(finishAnimation);
        if (cancelled != null) {
            cancelled.onCancel();
        }
        camera = update.move.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera is at once where the update leads; the callback finishes on the main thread. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            animation = callback;
            mainHandler.post(finishAnimation);
        }
    }

    /**
     * The duration is ignored here, while the SDK animates over durationMs.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only the flag is stored. The SDK throws SecurityException unless a location permission is
     * granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Padding only moves where a drawn map puts its centre and controls; nothing is drawn here. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** There are no tiles to load: the callback runs once, on the next turn of the main thread. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        mainHandler.post(() -> {
            OnMapLoadedCallback loaded = mapLoadedCallback;
            mapLoadedCallback = null;
            if (loaded != null) {
                loaded.onMapLoaded();
            }
        });
    }

    /** Stand-in: Marker.showInfoWindow. One window shows at a time, made by the adapter if any. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
    }

    /** Stand-in: the marker whose info window shows, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Stand-in: Marker.remove. */
    public void remove(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
    }

    /** Stand-in: Polyline.remove. */
    public void remove(Polyline polyline) {
        polylines.remove(polyline);
    }

    /** Stand-in: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in: a tap on the map away from any marker; it closes the info window. */
    public void clickMap(LatLng point) {
        infoWindowMarker = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Stand-in: a tap on a marker; unless the listener takes it, the map centres and shows it. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
    }

    /** Stand-in: a tap on the info window that shows, if one does. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }
}
