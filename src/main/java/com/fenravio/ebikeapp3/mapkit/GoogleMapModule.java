/*
 * Hosts a GoogleMap inside a SupportMapFragment placed in the host activity's R.id.map container,
 * and offers markers, polylines, camera moves and UI toggles on that map. onCreate sets the
 * layout, adds or finds the fragment and requests the map asynchronously. When the map arrives it
 * is stored in gmap, setUpMap registers this object for map clicks, marker clicks, info-window
 * clicks and map loading, and the host's onMapReady runs. Most instance methods dereference gmap
 * directly, so they belong after onMapReady has been delivered. The static zoomToShowAllOf helpers
 * fit the camera around a set of points.
 */
package com.fenravio.ebikeapp3.mapkit;

import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMapModule implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLoadedCallback
{

    private GoogleMap gmap;
    private GoogleMapModuleCallbacker mCallBacker;

    /**
     * onCreate and setUpMapIfNeeded use the activity stored here to reach its fragment manager.
     */
    public GoogleMapModule( FragmentActivity activity, GoogleMapModuleCallbacker callbacker )
    {
        mHostActivity = activity;
        mCallBacker = callbacker;
    }

    public static void zoomToShowAllOf( int duration, GoogleMap map, int padding,
            LatLng... locations )
    {
        // LatLngBounds.Builder.build() throws when no point has been included, so an empty array
        // returns before anything is built.
        if( locations.length == 0 )
        {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for( LatLng latLng : locations )
        {
            builder.include( latLng );
        }
        LatLngBounds bounds = builder.build();
        // Padding is in pixels around the bounds; with two points, for example, the camera fits
        // the rectangle they span plus that margin.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds( bounds, padding );
        map.animateCamera( cameraUpdate );
        map.animateCamera( cameraUpdate, duration, null );
    }

    /**
     * Padding is fixed at 200 pixels; at least one location is needed, because build() requires a
     * point.
     */
    public static void zoomToShowAllOf( GoogleMapModule map, LatLng... locations )
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for( LatLng latLng : locations )
        {
            builder.include( latLng );
        }
        LatLngBounds bounds = builder.build();
        map.getGmap().animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 200 ) );
    }

    public Marker addMarker( LatLng position, int drawableId )
    {
        MarkerOptions options = new MarkerOptions().position( position );
        // drawableId is a drawable resource turned into the marker icon; the returned Marker lets
        // the caller change or remove the marker later.
        options.icon( BitmapDescriptorFactory.fromResource( drawableId ) );
        return gmap.addMarker( options );
    }

    public Marker addMarker( LatLng position, int drawableId, String title, String description )
    {
        MarkerOptions options = new MarkerOptions().position( position ).title( title )
                .snippet( description );
        options.icon( BitmapDescriptorFactory.fromResource( drawableId ) );
        return gmap.addMarker( options );
    }

    public void addPolyline( PolylineOptions options )
    {
        gmap.addPolyline( options );
    }

    public void animateCamera( Location location, int zoomLevel )
    {
        // A null location, such as when no fix is known yet, leaves the camera where it is.
        if( location == null )
            return;
        LatLng ll = new LatLng( location.getLatitude(), location.getLongitude() );
        gmap.animateCamera( CameraUpdateFactory.newLatLngZoom( ll, zoomLevel ) );
    }

    public void animateCamera( CameraPosition position )
    {
        if( position == null )
            return;
        gmap.animateCamera( CameraUpdateFactory.newCameraPosition( position ) );
    }

    public void clear()
    {
        gmap.clear();
    }

    public GoogleMap getGmap()
    {
        return gmap;
    }

    public FragmentActivity mHostActivity;

    public void onCreate( Bundle savedInstanceState, int layoutId )
    {
        SupportMapFragment mapFragment = null;
        mHostActivity.setContentView( layoutId );
        // A null bundle means a fresh start, so the fragment is added under the tag
        // "map_fragment"; setRetainInstance keeps the fragment instance across configuration
        // changes.
        if( savedInstanceState == null )
        {
            mapFragment = SupportMapFragment.newInstance();
            mHostActivity.getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map_fragment").commit();
            mapFragment.setRetainInstance( true );
        }
        else
        {
            // restored state: the map fragment was already added
            mapFragment = (SupportMapFragment)mHostActivity.getSupportFragmentManager().findFragmentById( R.id.map );
        }
        // If no fragment was found, gmap stays null and the host's onMapReady never fires.
        if( mapFragment == null )
            return;
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            
            @Override
            public void onMapReady( GoogleMap googleMap )
            {
                // The map is stored, setUpMap attaches the click and load listeners, and the host
                // learns the map is usable.
                gmap = googleMap;
                setUpMap();
                mCallBacker.onMapReady();
            }
        });

    }

    @Override
    public void onInfoWindowClick( Marker marker )
    {
    }

    @Override
    public void onMapClick( LatLng latLng )
    {
    }

    @Override
    public void onMapLoaded()
    {
        mCallBacker.onMapLoaded();
    }

    @Override
    public boolean onMarkerClick( Marker marker )
    {
        // Returning true consumes the click, so the map's default behavior of opening the info
        // window and centering on the marker does not happen.
        return true;
    }

    public void onResume()
    {
        // When the map already exists this registers the same listeners again; before the map is
        // delivered it only issues another map request.
        setUpMapIfNeeded();
    }

    public void setCompassEnabled( boolean enabled )
    {
        gmap.getUiSettings().setCompassEnabled( enabled );
    }

    public void setMyLocationButtonEnabled( boolean enabled )
    {
        gmap.getUiSettings().setMyLocationButtonEnabled( enabled );
    }

    public void setUpMap()
    {
        // All four listeners point back to this object, and only the map-loaded event is passed on
        // to the host.
        gmap.setOnMapClickListener( this );
        gmap.setOnMarkerClickListener( this );
        gmap.setOnInfoWindowClickListener( this );
        gmap.setOnMapLoadedCallback( this );
    }

    /**
     * If the map has not been delivered yet, this call only requests it and skips setUpMap.
     * Listeners attach once the map that onCreate requested is delivered.
     */
    public void setUpMapIfNeeded()
    {
        if( gmap == null )
        {
            // The fragment is looked up by container id, so onCreate must already have added it.
            SupportMapFragment mapFragment = (SupportMapFragment)mHostActivity
                    .getSupportFragmentManager().findFragmentById( R.id.map );
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {

                @Override
                public void onMapReady( GoogleMap googleMap )
                {
                    gmap = googleMap;
                }
            });
            if( gmap == null )
                return;
        }
        setUpMap();
    }

    public void setZoomControlsEnabled( boolean enabled )
    {
        gmap.getUiSettings().setZoomControlsEnabled( enabled );
    }

    public void zoomIn()
    {
        // zoomIn and zoomOut each change the zoom by one level, with animation.
        gmap.animateCamera( CameraUpdateFactory.zoomIn() );
    }

    public void zoomOut()
    {
        gmap.animateCamera( CameraUpdateFactory.zoomOut() );
    }

    public interface GoogleMapModuleCallbacker
    {
        void onMapReady();
        void onMapLoaded();
    }

}
