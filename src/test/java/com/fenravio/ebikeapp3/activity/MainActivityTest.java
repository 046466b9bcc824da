/*
 * Exercises the main screen as a user reaches it from the launcher. It covers the five pager pages
 * with their page-dot image, the single-task return from the pause menu to the journey page, route
 * drawing as the platform reports locations, and storing a parking location with a bike linked.
 * Every test calls open(), which sets the controller that the teardown pauses, stops and destroys.
 * Static singletons are cleared before and after each test, so state never carries over to the
 * next one. Robolectric does not run the services the app starts, so each test builds the one it
 * needs from the queued intent.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.BleLink;
import com.fenravio.ebikeapp3.fragment.DashBoardFragment;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.fragment.InteractiveFragment;
import com.fenravio.ebikeapp3.fragment.MyJourneyFragment;
import com.fenravio.ebikeapp3.fragment.SettingMenuFragment;
import com.fenravio.ebikeapp3.module.preference.TravelIdPreference;
import com.fenravio.ebikeapp3.service.RecordLocationService;
import com.fenravio.ebikeapp3.service.RssiReadService;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import devices.EbikeStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void aFreshPhone() {
        // Clearing the static instance makes the first use in this test build a new one instead of
        // reusing an earlier test's.
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
    }

    @After
    public void closeTheApp() {
        // Assumes the test went through open(); otherwise main is still null here.
        main.pause().stop().destroy();
        // the ride recorded here is no ride of the next test's phone
        ReflectionHelpers.setStaticField(TravelIdPreference.class, "mSingleInstance", null);
    }

    /** The user taps the app's icon. */
    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the work the activity posted during setup before the test inspects it.
        ShadowLooper.idleMainLooper();
        return main.get();
    }


    private Intent startedService(Class<?> service) {
        // Drains the started-service queue up to the first match, so intents skipped here are gone
        // for later calls; it throws once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** A finger drags the page two thirds of its width to the left; the screen draws until it settles. */
    private static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        // Four steps of width / 6: on a 600 px pager that is 100 px each and 400 px in all.
        for (int i = 0; i < 4; i++) {
            pager.fakeDragBy(-pager.getWidth() / 6f);
        }
        pager.endFakeDrag();
        View window = pager.getRootView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // The pager settles through a scroll animation that advances as the views are drawn, so
        // each 16 ms tick is followed by a draw; 60 frames give it about a second.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(screen);
        }
    }

    @Test
    public void theAppOpensOnItsFivePagesAndThePageDotsFollowASwipe() {
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        ImageView dots = activity.findViewById(R.id.am_page_pointer);
        List<Class<? extends Fragment>> pages = List.of(InteractiveFragment.class, MyJourneyFragment.class,
                DashBoardFragment.class, FitnessFragment.class, SettingMenuFragment.class);
        int[] dotImages = {R.drawable.indicate_page_5_1, R.drawable.indicate_page_5_2,
                R.drawable.indicate_page_5_3, R.drawable.indicate_page_5_4, R.drawable.indicate_page_5_5};

        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            if (page > 0) swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            Fragment shown = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            assertEquals(pages.get(page), shown.getClass());
            // The dot image is compared by the resource it was created from, with one drawable per
            // page.
            assertEquals(dotImages[page], shadowOf(dots.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void savingAPausedRideBringsBackTheOneMainScreenOnItsJourneyPage() throws Exception {
        MainActivity activity = open();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        // Single-task launch mode is what makes the return below reach the running instance rather
        // than a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // The main screen is paused and stopped, as when the pause menu covers it.
        main.pause().stop();

        PauseMenuActivity pauseMenu = Robolectric.buildActivity(PauseMenuActivity.class,
                new Intent(app, PauseMenuActivity.class).putExtra(PauseMenuActivity.NAME_TRAVEL_ID, 1L)).setup().get();
        pauseMenu.findViewById(R.id.pprs_save).performClick();
        Intent back = shadowOf(pauseMenu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // one instance: the running main screen takes the intent
        main.newIntent(back).restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.POSITION_MY_JOURNEY, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theRecordScreenDrawsTheTrackAsThePlatformsFixesAreRecorded() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_MY_JOURNEY);
        ShadowLooper.idleMainLooper();
        // The tap asks for the record screen; that screen and the recording service are then built
        // from the intents the app queued.
        activity.findViewById(R.id.pmjtr_btn).performClick();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ServiceController<RecordLocationService> recording = Robolectric.buildService(
                RecordLocationService.class, startedService(RecordLocationService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        List<LatLng> ridden = List.of(new LatLng(47.3700, 8.5400), new LatLng(47.3705, 8.5410),
                new LatLng(47.3711, 8.5421));
        for (LatLng point : ridden) {
            // Each location goes through the platform's LocationManager, not straight to the
            // service.
            shadowOf(locationManager).simulateLocation(Fix.at(point.latitude, point.longitude));
            // the service asks for a fix every 5 s
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }

        List<Polyline> lines = ((SupportMapFragment) record.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap().getPolylines();
        // The newest polyline must hold all three points in ride order; if there are no lines at
        // all this fails with an index error.
        assertEquals(ridden, lines.get(lines.size() - 1).getPoints());
        recording.destroy();
    }

    @Test
    public void onceResumedTheMainScreenHearsTheBikesSignalAndKeepsTheFixNearIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(46.2044, 6.1432));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EbikeStandIn bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
        open();

        ServiceController<RssiReadService> rssi = Robolectric.buildService(RssiReadService.class,
                startedService(RssiReadService.class)).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        // The link is made directly, without the scan screen, and 1.5 s of main-looper time then
        // pass with it open.
        BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // leaving the screen keeps the fix taken near the bike as the parking place
        main.pause();
        String park = app.getSharedPreferences("prefs_interaction", Context.MODE_PRIVATE)
                .getString("key_park_location", "");
        // The stored value begins with the latitude and longitude separated by spaces, with more
        // after the trailing space; the whole value is the failure message.
        assertTrue(park, park.startsWith("46.2044 6.1432 "));
        // The service is destroyed here because the teardown ends only the activity.
        rssi.destroy();
    }
}
