/*
 * Drives AddHauntActivity in Robolectric. Tapping the map, then the info window, opens a name
 * dialog whose OK stores a HauntBean through HauntDbHandler and finishes with that bean as the
 * result, also across a recreated activity. The third test follows the location side: with
 * permissions missing, an explanation dialog precedes the system request. Once granted, the
 * platform's fixes reach the map, the activity and BulletinBoard, and updates are asked for only
 * while the screen is started.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddHauntActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Finds the map fragment laid out with id map and returns its GoogleMap.
     */
    private static GoogleMap mapOf(AddHauntActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void aTapOnTheMapItsInfoWindowAndANameStoreTheHauntAndReturnIt() {
        // Granting both location permissions up front keeps the explanation dialog of the third
        // test from appearing here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AddHauntActivity activity = Robolectric.buildActivity(AddHauntActivity.class,
                new Intent(app, AddHauntActivity.class)).setup().get();
        // Idling runs the work the activity posted while starting, before the map is touched.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = mapOf(activity);

        map.clickMap(new LatLng(47.37, 8.54));
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped spot's info window is what opens the naming dialog, found below by its tag.
        map.clickInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_set_bike_owner_name");
        ((EditText) dialog.getDialog().findViewById(R.id.dit_editText)).setText(" Lake cafe ");
        // The spaces typed around the name are trimmed before storing, as the name check below
        // shows.
        dialog.getDialog().findViewById(R.id.dit_ok).performClick();

        // OK alone both saves and finishes the screen; no further step is needed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HauntBean returned = shadowOf(activity).getResultIntent()
                .getParcelableExtra(AddHauntActivity.NAME_ADD_HAUNT);
        List<Bean> stored = new HauntDbHandler(app).query(null, null);
        // Exactly one row: the tap and the name produce a single haunt.
        assertEquals(1, stored.size());
        HauntBean haunt = (HauntBean) stored.get(0);
        assertEquals("Lake cafe", haunt.getName());
        assertEquals(47.37, haunt.getLatlng().latitude, 1e-9);
        assertEquals(8.54, haunt.getLatlng().longitude, 1e-9);
        // the returned haunt carries its row id, so it can be deleted in the same visit
        assertEquals(haunt.getId(), returned.getId());
        assertEquals("Lake cafe", returned.getName());
    }

    @Test
    public void aNameGivenAfterThePhoneTurnedStoresTheHauntWhereTheMapWasTapped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AddHauntActivity> screen = Robolectric.buildActivity(AddHauntActivity.class,
                new Intent(app, AddHauntActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mapOf(screen.get()).clickMap(new LatLng(47.37, 8.54));
        shadowOf(Looper.getMainLooper()).idle();
        mapOf(screen.get()).clickInfoWindow();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one, as a configuration change does; the
        // dialog and the tapped position must survive it.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AddHauntActivity activity = screen.get();
        // The dialog is looked up in the new activity's fragment manager, where the restored
        // fragment now lives.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_set_bike_owner_name");
        ((EditText) dialog.getDialog().findViewById(R.id.dit_editText)).setText("Lake cafe");
        dialog.getDialog().findViewById(R.id.dit_ok).performClick();

        assertTrue(activity.isFinishing());
        HauntBean haunt = (HauntBean) new HauntDbHandler(app).query(null, null).get(0);
        assertEquals("Lake cafe", haunt.getName());
        // The stored position is still the one tapped before recreate.
        assertEquals(47.37, haunt.getLatlng().latitude, 1e-9);
        assertEquals(8.54, haunt.getLatlng().longitude, 1e-9);
        assertEquals(haunt.getId(), ((HauntBean) shadowOf(activity).getResultIntent()
                .getParcelableExtra(AddHauntActivity.NAME_ADD_HAUNT)).getId());
    }

    @Test
    public void theLocationBaseAsksForThePermissionThenHandsThePlatformsFixesToTheScreen() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Set before the screen starts, so a last known fix is already there when the location
        // side connects.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(46.95, 7.44));
        ActivityController<AddHauntActivity> screen = Robolectric.buildActivity(AddHauntActivity.class,
                new Intent(app, AddHauntActivity.class)).setup();
        AddHauntActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the explanation comes first; the system is asked when it is dismissed
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(explanation);
        explanation.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Coarse is asked before fine, in one request.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked);

        shadowOf(app).grantPermissions(asked);
        // Robolectric records the request but does not answer it, so the grant is applied and the
        // result delivered by hand, with the request code the activity uses.
        activity.onRequestPermissionsResult(LocationActivity.REQUEST_PERMISSION_COARSE_FINE_READ_EX_LOCATION,
                asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // onLocationServiceConnected put the haunt marker on the platform's last fix
        GoogleMap map = mapOf(activity);
        // Granting turns on the map's my-location layer.
        assertTrue(map.isMyLocationEnabled());
        Marker marker = map.getMarkers().get(0);
        assertEquals(46.95, marker.getPosition().latitude, 1e-9);
        assertEquals(7.44, marker.getPosition().longitude, 1e-9);

        Location moved = Fix.at(46.96, 7.45);
        // simulateLocation feeds the fix to the registered listeners; the activity and the
        // BulletinBoard singleton must both hold it after the idle.
        shadowOf(locationManager).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(46.96, activity.getMyLocation().getLatitude(), 1e-9);
        assertEquals(7.45, BulletinBoard.getInstance().getMyLocation().getLocation().getLongitude(), 1e-9);

        // the fixes stop with the screen and are asked for once more each time it starts again
        screen.pause().stop();
        // getLocationRequests lists the active requests per provider, so an empty list means the
        // stop removed the GPS request.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        screen.restart().resume().pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After two restarts the count is one; it would be two if a stop left its request behind.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
