/*
 * Wraps a Google Play services GoogleApiClient for fused location and passes its events on to a
 * GoogleLocationModuleCallbacker. The expected order is: init() to build the client, then
 * connect(), then wait for onConnected, which forwards onLocationServiceConnected, and then
 * requestLocationUpdate(). Each fix then arrives in onLocationChanged and is forwarded unchanged.
 * Connection failures and suspensions are reported only as toasts. onActivityResult retries
 * connect when a resolution activity returns RESULT_OK for request code 9000.
 */
package com.fenravio.ebikeapp3.mapkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationModule implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Only activity results with this request code lead to a reconnect in onActivityResult.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient  mGoogleApiClient;
    private Context          mContext;
    private GoogleLocationModuleCallbacker mCallBacker;
    private LocationRequest mRequest;
    
    public GoogleLocationModule( Context context, GoogleLocationModuleCallbacker callBacker )
    {
        mContext = context;
        mCallBacker = callBacker;
        // Default request: updates about every 5000 ms, accepted as often as every 16 ms, at high
        // accuracy; the three-argument constructor replaces it after this line runs.
        mRequest = LocationRequest.create().setInterval( 5000 ).setFastestInterval( 16 ).setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
    }
    
    public GoogleLocationModule( Context context, GoogleLocationModuleCallbacker callBacker, LocationRequest request )
    {
        this( context, callBacker );
        mRequest = request;
    }

    private boolean isGooglePlayServicesAvailable()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( mContext );
        // For any code other than SUCCESS the user sees a toast and connect() does nothing more,
        // so neither callback ever fires.
        if( ConnectionResult.SUCCESS == resultCode )
        {
            Log.d( "Location Updates", "Google Play services is available." );
            return true;
        }
        else
        {
            Toast.makeText( mContext, "Google Play Service is unavailable", Toast.LENGTH_SHORT ).show();
            return false;
        }
    }

    public void connect()
    {
        if( isGooglePlayServicesAvailable() )
        {
            // mGoogleApiClient is created only in init(), so init() has to be called before this.
            mGoogleApiClient.connect();
        }
    };

    public void disconnect()
    {
        // The null check lets disconnect run even if init() was never called.
        if( mGoogleApiClient != null )
            mGoogleApiClient.disconnect();
    }

    public Location getLastKnownLocation()
    {
        // Uses the client from init(); the client must be connected for a location to be
        // available, and the fused API returns null when no fix is known.
        return LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
    }

    public void init()
    {
        mGoogleApiClient = new GoogleApiClient.Builder( mContext ).addApi( LocationServices.API ).addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this ).build();

    }

    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        switch( requestCode )
        {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
            {
                switch( resultCode )
                {
                    case Activity.RESULT_OK:
                    {
                        mGoogleApiClient.connect();
                        break;
                    }
                    default:
                }
            }
            default:
        }

    }

    @Override
    public void onConnected( Bundle bundle )
    {
        mCallBacker.onLocationServiceConnected();
    }

    @Override
    public void onConnectionFailed( ConnectionResult result )
    {
        Toast.makeText( mContext, "Sorry. Location services not available to you", Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onConnectionSuspended( int cause )
    {
        // Only network loss and service disconnection produce a message; all other causes are
        // ignored.
        switch( cause )
        {
            case CAUSE_NETWORK_LOST:
            {
                Toast.makeText( mContext, mContext.getString( R.string.cause_network_lost ), Toast.LENGTH_SHORT ).show();
                break;
            }
            case CAUSE_SERVICE_DISCONNECTED:
            {
                Toast.makeText( mContext, mContext.getString( R.string.cause_service_disconnected ), Toast.LENGTH_SHORT ).show();
                break;
            }
            default:
            
        }
    }

    @Override
    public void onLocationChanged( Location location )
    {
        mCallBacker.onLocationChanged( location );
    }

    public void requestLocationUpdate()
    {
        LocationServices.FusedLocationApi
                .getLastLocation( mGoogleApiClient );
        // The fused API needs a connected client, so this belongs after
        // onLocationServiceConnected; fixes requested with mRequest are delivered to this object's
        // onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mRequest, this );
    }

    public static class ErrorDialogFragment extends DialogFragment
    {
        private Dialog mDialog = null;

        public ErrorDialogFragment()
        {
            super();
        }

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState )
        {
            // Returns whatever setDialog stored, so setDialog has to be called before the fragment
            // is shown.
            return mDialog;
        }

        public void setDialog( Dialog dialog )
        {
            mDialog = dialog;
        }

    }
    
    public interface GoogleLocationModuleCallbacker
    {
        void onLocationServiceConnected();
        void onLocationChanged(Location location);
    }

}
