/*
 * Robolectric end-to-end tests of a ride's life on the phone: opening My Journey, recording a ride
 * with location fixes, adding a spot, pausing and resuming, then saving, quitting or going home,
 * turning the screen, and planning a route whose slopes the record screen replays. Each test
 * drives real activities through Robolectric controllers and hands started or stopped intents
 * between them by hand. Fixes are fed through the shadow LocationManager, and the looper is idled
 * so posted work runs. Results are checked on the database handlers and on the maps' polylines and
 * markers. Route requests go to the local services object whose URL replaces
 * Constants.GOOGLE_MAPS_URL in setup.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.module.preference.TravelIdPreference;
import com.fenravio.ebikeapp3.service.RecordLocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainRideTest {

    /**
     * One application instance per test; the location manager taken from it is the one whose
     * shadow receives the simulated fixes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    /**
     * Created in setup and stopped in teardown, so its URL is valid for the whole test.
     */
    private WebServicesStandIn services;
    private ActivityController<MainActivity> main;
    /**
     * Stays null in tests that never open the record screen, and teardown checks for that; a test
     * that closes the screen itself sets it back to null.
     */
    private ActivityController<RecordActivity> record;
    /**
     * Read from TravelIdPreference right after the record screen is set up, and used later to look
     * up the ride's rows.
     */
    private long rideId;

    @Before
    public void aPhoneThatKnowsWhereItIs() throws Exception {
        // These static fields survive between tests in one JVM, so clearing them gives each test a
        // fresh BLE singleton and no remembered location.
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
        ReflectionHelpers.setStaticField(LocationActivity.class, "sLastLocation", null);
        services = new WebServicesStandIn();
        // Must be set before any activity is built, so that route requests made during the test go
        // to this object's URL.
        Constants.GOOGLE_MAPS_URL = services.url();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without a mounted external storage state, code that writes files under external storage
        // could take a different branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeTheApp() {
        // The record screen is closed before the main screen, the reverse of the order in which
        // they were opened.
        if (record != null) record.pause().stop().destroy();
        // Every test calls openMyJourney, so main is always set here.
        main.pause().stop().destroy();
        services.stop();
        // Cleared last, after the activities are destroyed, so a later test reads the ride id from
        // a new preference instance.
        ReflectionHelpers.setStaticField(TravelIdPreference.class, "mSingleInstance", null);
    }


    /** The user taps the app's icon and turns to My Journey. */
    private MainActivity openMyJourney() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, post-create, resume and visible; the idle that follows
        // lets work posted during those steps finish before the pager is moved.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_MY_JOURNEY);
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /**
     * Clicks the view with the given id in the activity's window, then returns the intent of any
     * activity that the click started.
     */
    private Intent tap(Activity activity, int button) {
        return tap(activity.getWindow().getDecorView(), button);
    }

    private Intent tap(View screen, int button) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the click started no activity; each call takes the intent off the
        // shadow's queue, so the same start is never returned twice.
        return shadowOf(app).getNextStartedActivity();
    }

    private static GoogleMap map(FragmentActivity activity) {
        // getMap() is read straight from the fragment, so the map must already be attached, which
        // holds once the activity has been set up.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }


    /** The platform hands on the rider's fixes, one every 5 s as the app asks. */
    private void ride(List<LatLng> points) {
        for (LatLng point : points) {
            shadowOf(locationManager).simulateLocation(Fix.at(point.latitude, point.longitude));
            // Advancing the clock 5 s after each fix lets any timer-driven sampling in the app see
            // the fix before the next one arrives.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Drains the started-service queue up to the first start of RecordLocationService, dropping
     * any other starts on the way, and builds that service from the same intent.
     */
    private ServiceController<RecordLocationService> recordingService() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(RecordLocationService.class.getName())) {
                // Robolectric does not run services on its own, so create() and onStartCommand
                // with flags 0 and start id 1 are called here by hand.
                return Robolectric.buildService(RecordLocationService.class, intent).create().startCommand(0, 1);
            }
        }
        // Reached when the queue empties with no matching start, which fails the test.
        throw new AssertionError("the recording was not started");
    }

    /**
     * Drains the stopped-service queue in the same way and reports whether the given service class
     * was among the stops.
     */
    private boolean stopped(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /**
     * Sums the lengths of consecutive segments with Location.distanceBetween; a list of fewer than
     * two points gives 0, and three points give two segments.
     */
    private static float metres(List<LatLng> points) {
        float sum = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude,
                    points.get(i).latitude, points.get(i).longitude, result);
            sum += result[0];
        }
        return sum;
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // A dialog shown through a fragment transaction is only findable by its tag once pending
        // transactions have run.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static List<List<LatLng>> lines(GoogleMap map) {
        List<List<LatLng>> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) lines.add(line.getPoints());
        return lines;
    }

    /**
     * Grade markers are told apart by a "%" in their title; untitled markers are skipped and the
     * rest keep the map's order.
     */
    private static List<String> slopeTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().contains("%")) titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Each leg holds three points, so each adds two segments of distance; the gap between the last
     * point of the first leg and the first of the second is never part of either sum.
     */
    private final List<LatLng> firstLeg = List.of(new LatLng(47.3700, 8.5400), new LatLng(47.3750, 8.5400),
            new LatLng(47.3800, 8.5420));
    private final List<LatLng> secondLeg = List.of(new LatLng(47.3810, 8.5430), new LatLng(47.3860, 8.5460),
            new LatLng(47.3900, 8.5500));

    /**
     * From My Journey the rider records a ride: a first leg, a spot on the way, a pause, a second
     * leg after resuming, and a second pause, which leaves the pause menu on the screen.
     */
    private PauseMenuActivity rideWithASpotAndAPause() {
        MainActivity activity = openMyJourney();
        // The intent started by the My Journey record button is used as-is to build the record
        // screen.
        record = Robolectric.buildActivity(RecordActivity.class, tap(activity, R.id.pmjtr_btn)).setup();
        ShadowLooper.idleMainLooper();
        rideId = TravelIdPreference.getInstance(app).getTravelIdFromPreference();
        // Also drains the start queue, so later checks for new starts see only those made after
        // this point.
        ServiceController<RecordLocationService> recording = recordingService();
        ride(firstLeg);

        ArrayList<View> found = new ArrayList<>();
        // The add-spot button is found by its text, not by an id, and the first match is clicked.
        record.get().getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.btn_add_spot),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent spotRequest = shadowOf(record.get()).getNextStartedActivityForResult().intent;
        AddSpotDescAndMediaActivity spot = Robolectric.buildActivity(AddSpotDescAndMediaActivity.class, spotRequest)
                .setup().get();
        ((EditText) spot.findViewById(R.id.psei_place_name)).setText("Bridge view");
        ((RatingBar) spot.findViewById(R.id.psei_ratingBar)).setRating(4);
        // onDone takes a View but is called with null here, so it must not use that argument.
        spot.onDone(null);
        // Idle.until keeps running the looper until the condition holds, so the spot activity has
        // finished and set its result.
        Idle.until(spot::isFinishing);
        SpotBean added = shadowOf(spot).getResultIntent().getParcelableExtra(AddSpotDescAndMediaActivity.NAME_SAVED_SPOT_BEAN);
        // Polls until the spot's database row has a non-zero elevation before the result is handed
        // back to the record screen.
        Idle.until(() -> ((SpotBean) new SpotDbHandler(app).queryById(added.getId()).get(0)).getElevation() != 0);
        // Robolectric does not return activity results by itself, so the spot screen's code and
        // data are delivered to the record screen by hand.
        shadowOf(record.get()).receiveResult(spotRequest, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
        ShadowLooper.idleMainLooper();
        List<Marker> markers = map(record.get()).getMarkers();
        // The newest marker is expected last in the map's list, carrying the name typed into the
        // spot form.
        assertEquals("Bridge view", markers.get(markers.size() - 1).getTitle());

        PauseMenuActivity pause = Robolectric.buildActivity(PauseMenuActivity.class,
                tap(record.get(), R.id.fbm_pause)).setup().get();
        // Opening the pause menu must stop the recording service, and the stopped queue records
        // that stop.
        assertTrue(stopped(RecordLocationService.class));
        // The service is destroyed by hand because Robolectric does not tear it down when it is
        // stopped.
        recording.destroy();
        // The record screen is only paused and stopped, not destroyed, as it sits behind the pause
        // menu.
        record.pause().stop();

        tap(pause, R.id.pprr_resume);
        // Tapping resume starts no new activity, so the tap's result is ignored and the menu must
        // simply be finishing.
        assertTrue(pause.isFinishing());
        record.restart().resume();
        // Resuming must start the recording service again, or recordingService fails the test.
        recording = recordingService();
        ride(secondLeg);

        // the track on the record screen's map goes on from where the pause left it
        List<List<LatLng>> drawn = lines(map(record.get()));
        // Both legs are expected in the last polyline, one after the other, so the pause did not
        // split the track into a new line.
        List<LatLng> track = drawn.get(drawn.size() - 1);
        assertEquals(firstLeg, track.subList(0, firstLeg.size()));
        assertEquals(secondLeg, track.subList(track.size() - secondLeg.size(), track.size()));

        // A second pause leaves the menu open for the caller, and this second service instance is
        // destroyed by hand like the first.
        pause = Robolectric.buildActivity(PauseMenuActivity.class, tap(record.get(), R.id.fbm_pause)).setup().get();
        recording.destroy();
        return pause;
    }

    @Test
    public void aRideRecordedFromMyJourneyIsSavedWithItsDistanceAndRatingAndFoundInTheRecords() {
        PauseMenuActivity pause = rideWithASpotAndAPause();

        // The save tap returns the intent that leads back to the main screen, used below.
        Intent back = tap(pause, R.id.pprs_save);
        TravelRecordBean saved = (TravelRecordBean) new TravelRecordDbHandler(app)
                .query(TravelRecordDbHandler.queryByIdStatement(rideId), null).get(0);
        // Within 0.5 m of the two legs added up, so the straight jump made across the pause is not
        // counted in the ride's distance.
        assertEquals(metres(firstLeg) + metres(secondLeg), saved.getDistance(), 0.5);
        // The saved ride's rating is expected to be 4, the same as the rating given to its only
        // spot.
        assertEquals(4, saved.getRating(), 0);

        // the one main screen comes back on My Journey, which opens the records
        record.pause().stop().destroy();
        record = null;
        // The main activity is reused with the intent that saving returned instead of being built
        // again, so there is still only one main screen.
        main.newIntent(back).restart().resume();
        ShadowLooper.idleMainLooper();
        RecordsEntryActivity records = Robolectric.buildActivity(RecordsEntryActivity.class,
                tap(main.get(), R.id.pmjh_btn)).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = records.findViewById(R.id.are_gridview);
        assertEquals(1, grid.getChildCount());
        // The records grid shows the distance in kilometres with one decimal, formatted with
        // Locale.US so the separator is a dot.
        assertEquals(String.format(Locale.US, "%.1f", (metres(firstLeg) + metres(secondLeg)) / 1000),
                ((TextView) grid.getChildAt(0).findViewById(R.id.ltr_length)).getText().toString());
    }

    @Test
    public void aRideQuitFromThePauseMenuLeavesNothingBehind() {
        PauseMenuActivity pause = rideWithASpotAndAPause();
        List<Bean> paths = new PathDbHandler(app).queryWhereTravelIdIs(rideId);
        // Two path rows are expected, one for each leg recorded between starts and pauses.
        assertEquals(2, paths.size());

        tap(pause, R.id.pprq_quit);

        // No ride row may remain at all, not just this ride's one.
        assertTrue(new TravelRecordDbHandler(app).query(null, null).isEmpty());
        assertTrue(new PathDbHandler(app).queryWhereTravelIdIs(rideId).isEmpty());
        // The path ids were read before quitting, because the path rows that would give them are
        // deleted by the quit.
        for (Bean path : paths) {
            assertTrue(new PointDbHandler(app).queryWherePathIdIs(path.getId()).isEmpty());
        }
        assertTrue(new SpotDbHandler(app).queryByTravelId(rideId).isEmpty());
    }

    @Test
    public void homeFromTheRecordScreenQuitsTheRideAndLeadsBackToMyJourney() {
        MainActivity activity = openMyJourney();
        record = Robolectric.buildActivity(RecordActivity.class, tap(activity, R.id.pmjtr_btn)).setup();
        ShadowLooper.idleMainLooper();
        rideId = TravelIdPreference.getInstance(app).getTravelIdFromPreference();
        // The main screen is stopped, as it is once the record screen covers it.
        main.pause().stop();

        record.get().findViewById(R.id.fbm_home).performClick();
        ShadowLooper.idleMainLooper();
        // The home button only shows a confirmation dialog; it is found by its tag, and its yes
        // button returns the intent back to the main screen.
        Intent back = tap(dialogView(record.get(), "keeptrackingconfirm"), R.id.dyn_yes);

        // Confirming removes the ride row made when recording started.
        assertTrue(new TravelRecordDbHandler(app).query(TravelRecordDbHandler.queryByIdStatement(rideId), null).isEmpty());
        main.newIntent(back).restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.POSITION_MY_JOURNEY, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theRecordScreenTurnedWithThePhoneGoesOnWithTheSameRide() {
        MainActivity activity = openMyJourney();
        record = Robolectric.buildActivity(RecordActivity.class, tap(activity, R.id.pmjtr_btn)).setup();
        ShadowLooper.idleMainLooper();
        rideId = TravelIdPreference.getInstance(app).getTravelIdFromPreference();
        ServiceController<RecordLocationService> recording = recordingService();

        // recreate() destroys the activity and builds a new one, as a rotation does, while the
        // service built above keeps running.
        record.recreate();
        ShadowLooper.idleMainLooper();
        ride(firstLeg);

        // A single ride row and a single path show that the recreated screen did not begin a new
        // ride.
        assertEquals(1, new TravelRecordDbHandler(app).query(null, null).size());
        assertEquals(1, new PathDbHandler(app).queryWhereTravelIdIs(rideId).size());
        assertEquals(rideId, TravelIdPreference.getInstance(app).getTravelIdFromPreference());
        // Null because recordingService already took the first start, so a second start would have
        // to come from the recreation.
        assertNull(shadowOf(app).getNextStartedService());
        List<List<LatLng>> drawn = lines(map(record.get()));
        assertEquals(firstLeg, drawn.get(drawn.size() - 1));
        recording.destroy();
    }

    @Test
    public void aRoutePlannedToATappedDestinationShowsItsSlopesAndInfoAndTheRecordScreenReplaysIt() {
        LatLng home = new LatLng(47.3700, 8.5400);
        LatLng dest = new LatLng(47.3850, 8.5600);
        // The last known GPS fix sets the point the planned route starts from.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(home.latitude, home.longitude));
        MainActivity activity = openMyJourney();
        RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, tap(activity, R.id.pmjr_btn))
                .setup().get();
        ShadowLooper.idleMainLooper();
        GoogleMap planMap = map(plan);

        // A tap on the map at the destination places the end marker there.
        planMap.clickMap(dest);
        // the end marker's tip asks whether to plan a route there
        planMap.clickInfoWindow();
        // The dialog tagged createaroute asks whether to plan the route, and OK sends the request.
        dialogView(plan, "createaroute").findViewById(R.id.dc_ok).performClick();
        // Idles until a line is drawn and a marker's info window is open, since the route comes
        // back asynchronously.
        Idle.until(() -> !planMap.getPolylines().isEmpty() && planMap.getInfoWindowMarker() != null);

        // the route from here to there, its steep pitches drawn over it and marked with their grades
        List<List<LatLng>> planned = lines(planMap);
        // The first polyline is the route itself; any later ones are the steep pitches drawn over
        // it.
        List<LatLng> route = planned.get(0);
        assertEquals(home.latitude, route.get(0).latitude, 1e-5);
        // Only the start's latitude and the end's longitude are checked, each to within 1e-5
        // degrees.
        assertEquals(dest.longitude, route.get(route.size() - 1).longitude, 1e-5);
        assertTrue(planned.size() > 1);
        List<String> slopes = slopeTitles(planMap);
        assertFalse(slopes.isEmpty());
        // Once planning ends, the info window is open on the end marker at the destination.
        assertEquals(dest, planMap.getInfoWindowMarker().getPosition());

        planMap.clickInfoWindow();
        View info = dialogView(plan, "routeinfo");
        // The text is built as the distance label, " : ", the route's length in kilometres to one
        // decimal, a space and the km unit.
        assertEquals(app.getString(R.string.dialog_route_info_distance) + " : "
                        + String.format(Locale.US, "%.1f", metres(route) / 1000) + " " + app.getString(R.string.km),
                ((TextView) info.findViewById(R.id.dri_distance)).getText().toString());
        String maxSlope = ((TextView) info.findViewById(R.id.dri_max_slope)).getText().toString();
        // The regex strips everything up to " : " and the "%" sign, so a text of "X : 12.3%"
        // parses as 12.3; the steepest grade must be over 10.
        assertTrue(maxSlope, Double.parseDouble(maxSlope.replaceAll(".* : |%", "")) > 10);

        Intent go = tap(info, R.id.dri_go);
        // Tapping go finishes the plan screen and returns the intent that opens the record screen.
        assertTrue(plan.isFinishing());
        record = Robolectric.buildActivity(RecordActivity.class, go).setup();
        ShadowLooper.idleMainLooper();
        GoogleMap recordMap = map(record.get());
        // The record screen draws every planned line, route and slopes, and possibly more lines of
        // its own.
        assertTrue(lines(recordMap).containsAll(planned));
        // The grade markers come back with the same titles in the same order.
        assertEquals(slopes, slopeTitles(recordMap));
    }
}
