/*
 * Checks the park-location feature and the automatic reconnection of the main activity under
 * Robolectric, with a bike object over shadowed Bluetooth and a web-services object serving
 * routes. Services the app starts are only queued, so run builds and starts the next one of a
 * class and keeps its controller in running; the teardown destroys those controllers along with
 * the activity and the server. The tests follow a rider's order: open the app, connect, turn the
 * bike off, then open the park screen from the Interact page. Positions come from the shadowed
 * location manager and are set before a screen reads them.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BikePowerStatusChangedDetecter;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.service.ClosingDetectServiceV21;
import com.fenravio.ebikeapp3.service.RssiReadService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import devices.EbikeStandIn;
import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainParkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    /**
     * Every service that run starts is kept here so the teardown can destroy it; a test that
     * destroys them earlier must also clear the list.
     */
    private final List<ServiceController<?>> running = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private EbikeStandIn bike;
    private WebServicesStandIn services;

    @Before
    public void aPhoneWithTheBikeInReach() throws Exception {
        // Static fields outlive a test in the same run, so the Bluetooth singleton is cleared for
        // the app to build a new one.
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
        services = new WebServicesStandIn();
        // Only the maps URL is redirected; the route plan's request goes to the web-services
        // object.
        Constants.GOOGLE_MAPS_URL = services.url();
    }

    @After
    public void closeTheApp() {
        // When a test leaves the activity already destroyed, only the services and the server are
        // stopped.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
        for (ServiceController<?> service : running) service.destroy();
        services.stop();
    }

    /** The user taps the app's icon. */
    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idling lets work posted during launch run before the test goes on.
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** Android runs the next service the app started, of this class. */
    private <T extends Service> T run(Class<T> service) {
        // Intents of other classes queued ahead of the match are removed and lost; the matching
        // service is created, given one start command and recorded in running.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
                running.add(controller);
                return controller.get();
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }



    /** The app connects to the bike, as after a pick on the scan screen; Android runs the GATT service. */
    private void connect() {
        // Connects straight to the bike's device, so no advertising or scan is needed; the GATT
        // service this call starts is run next.
        BleCommHelper.connectToDevice(app, bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        run(EbikeGattService.class);
        ShadowLooper.idleMainLooper();
    }

    private static View button(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by the string resource resolved in the root's context and returns the
        // first one; it throws if none matches.
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static GoogleMap mapOf(FragmentActivity activity) {
        // The map of any screen whose map fragment has the id map.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void theBikeTurnedOffIsParkedWhereItWasAndTheParkScreenLeadsBackToIt() {
        LatLng parked = new LatLng(46.2044, 6.1432);
        LatLng walkedTo = new LatLng(46.2060, 6.1460);
        Location atTheBike = Fix.at(parked.latitude, parked.longitude);
        // The fix at the parking spot gets a fixed time, which shows up later in the marker's
        // snippet.
        atTheBike.setTime(new GregorianCalendar(2026, Calendar.MAY, 3, 14, 5, 9).getTimeInMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, atTheBike);
        MainActivity activity = open();
        // The RSSI reading service, started at launch, is run before the connection is made.
        run(RssiReadService.class);
        connect();
        // 1.5 s of clock give the connection time to get going.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // the rider turns the bike off: its frames stop, and a detection window later its power is off
        bike.poweredOn = false;
        // Twice the detection delay is idled, so the power-off decision falls inside the wait.
        ShadowLooper.idleMainLooper(2 * BikePowerStatusChangedDetecter.DELAY_TIMEMILLIS, TimeUnit.MILLISECONDS);
        String park = app.getSharedPreferences("prefs_interaction", Context.MODE_PRIVATE)
                .getString("key_park_location", "");
        // The stored value starts with the latitude and the longitude joined by spaces, followed
        // by more fields; the assertion message shows the whole value on failure.
        assertTrue(park, park.startsWith(parked.latitude + " " + parked.longitude + " "));
        assertEquals(activity.getString(R.string.text_park_notify), ShadowToast.getTextOfLatestToast());

        // later, some way off, the rider opens the park screen from the Interact page
        View interact = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainActivity.POSITION_INTERACT).getView();
        button(interact, R.string.interact_park_location).performClick();
        main.pause().stop();
        // The location moves before the park screen is built, yet the marker and the camera must
        // show the stored spot, not the current fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(walkedTo.latitude, walkedTo.longitude));
        ActivityController<ParkLocationActivity> screen = Robolectric.buildActivity(ParkLocationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ParkLocationActivity parkScreen = screen.get();
        ShadowLooper.idleMainLooper();
        GoogleMap map = mapOf(parkScreen);
        Marker bikeMarker = map.getMarkers().get(0);
        assertEquals(parked, bikeMarker.getPosition());
        assertEquals(parkScreen.getString(R.string.text_your_bike_is_parked_here), bikeMarker.getTitle());
        // The snippet is the stored fix's time in day/month/year hours:minutes:seconds form.
        assertEquals("03/05/2026 14:05:09", bikeMarker.getSnippet());
        assertEquals(parked, map.getCameraPosition().target);

        // the next fix shows the rider is away from the bike: the route button appears
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // simulateLocation delivers the fix to the registered listeners, which
        // setLastKnownLocation alone does not.
        shadowOf(locationManager).simulateLocation(Fix.at(walkedTo.latitude, walkedTo.longitude));
        ShadowLooper.idleMainLooper();
        View root = parkScreen.getWindow().getDecorView();
        // Find me moves the camera onto the rider's position.
        button(root, R.string.btn_find_me).performClick();
        assertEquals(walkedTo, map.getCameraPosition().target);
        assertEquals(View.VISIBLE, parkScreen.findViewById(R.id.apl_route).getVisibility());
        parkScreen.findViewById(R.id.apl_route).performClick();
        Intent route = shadowOf(parkScreen).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(parked, route.getParcelableExtra(RoutePlanActivity.NAME_DST));
        assertEquals(walkedTo, route.getParcelableExtra(RoutePlanActivity.NAME_FROM));
        RoutePlanActivity routePlan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
        // The route plan asks the web-services object for a route; the wait ends once a polyline
        // is drawn.
        Idle.until(() -> !mapOf(routePlan).getPolylines().isEmpty());
        List<LatLng> way = mapOf(routePlan).getPolylines().get(0).getPoints();
        // The first point of the route is the rider and the last is the bike, within 1e-5 degrees.
        assertEquals(walkedTo.latitude, way.get(0).latitude, 1e-5);
        assertEquals(parked.latitude, way.get(way.size() - 1).latitude, 1e-5);
        assertEquals(parked.longitude, way.get(way.size() - 1).longitude, 1e-5);

        // parked anew where the rider stands: the bike is here, no route to offer
        button(root, R.string.btn_park_here).performClick();
        // Only one marker remains, at the rider's position.
        assertEquals(List.of(walkedTo), positions(map.getMarkers()));
        assertEquals(View.INVISIBLE, parkScreen.findViewById(R.id.apl_route).getVisibility());
        assertTrue(app.getSharedPreferences("prefs_interaction", Context.MODE_PRIVATE)
                .getString("key_park_location", "").startsWith(walkedTo.latitude + " " + walkedTo.longitude + " "));
        screen.pause().stop().destroy();
    }

    @Test
    public void theParkScreenOpenedBeforeLocationIsAllowedParksHereOnceItIs() {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Location is denied when the app opens, so the park screen has no fix to park on yet.
        shadowOf(app).denyPermissions(location);
        LatLng here = new LatLng(46.2060, 6.1460);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(here.latitude, here.longitude));
        MainActivity activity = open();
        button(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":"
                + MainActivity.POSITION_INTERACT).getView(), R.string.interact_park_location).performClick();
        ActivityController<ParkLocationActivity> screen = Robolectric.buildActivity(ParkLocationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        shadowOf(app).grantPermissions(location);
        // The shadow does not call back after a grant, so the permissions are granted on the
        // shadow and the result is delivered by hand under LocationActivity's request code.
        screen.get().onRequestPermissionsResult(LocationActivity.REQUEST_PERMISSION_COARSE_FINE_READ_EX_LOCATION,
                location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        button(screen.get().getWindow().getDecorView(), R.string.btn_park_here).performClick();
        // After the grant, parking uses the last known fix.
        assertEquals(List.of(here), positions(mapOf(screen.get()).getMarkers()));
        screen.pause().stop().destroy();
    }

    @Test
    public void reopenedNearTheBikeItKnowsTheAppConnectsByItselfAndTurnsToTheDashboard() {
        // a ride once connected the bike; then the app was closed
        open();
        // The first session only connects; destroying every service and clearing running leaves
        // nothing from it when the app opens again.
        connect();
        main.pause().stop().destroy();
        for (ServiceController<?> service : running) service.destroy();
        running.clear();

        // The bike only advertises now, so that the reopened app can find it.
        bike.advertise();
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The app opens on the Interact page before any reconnection.
        assertEquals(MainActivity.POSITION_INTERACT, pager.getCurrentItem());
        // The closing-detection service is run first, because run drops the intents ahead of its
        // match: the GATT service intent must come after it in the queue.
        run(ClosingDetectServiceV21.class);
        ShadowLooper.idleMainLooper();
        run(EbikeGattService.class);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // After one second, with the services discovered, the pager has turned to the Dashboard,
        // which shows the bike's speed.
        assertEquals(MainActivity.POSITION_DASHBOARD, pager.getCurrentItem());
        assertEquals(EbikeBTStatus.Condition.SERVICE_DISCOVERED, BulletinBoard.getInstance().getEbikeBTStatus().getCondition());
        Fragment dashboard = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainActivity.POSITION_DASHBOARD);
        assertEquals("25", ((TextView) dashboard.getView().findViewById(R.id.pbami_tv_speed)).getText().toString());
    }

    /**
     * Marker positions in the order the map lists them, for comparing with a plain list.
     */
    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> at = new ArrayList<>();
        for (Marker marker : markers) at.add(marker.getPosition());
        return at;
    }
}
