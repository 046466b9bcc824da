/*
 * Tests the Interact and Settings pages of the main activity under Robolectric. Each test opens
 * the app on a page, taps buttons found by their shown text, and builds by hand the screen whose
 * start intent the tap queued. Before each test, the map and weather URL constants are pointed at
 * the web-services object and the location manager reports one fixed position, so the places
 * search, the route and the forecast all start from the same point. The main activity is paused
 * and stopped whenever a built screen covers it, as it would be on a phone.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.WeatherContext;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import webservices.GeocoderStandIn;
import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class MainInteractTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The position the location manager reports as its last GPS fix, and so the origin expected in
     * every search and route.
     */
    private final LatLng here = new LatLng(47.3769, 8.5417);
    private ActivityController<MainActivity> main;
    private WebServicesStandIn services;

    @Before
    public void aPhoneWithAFix() throws Exception {
        // Static fields keep their values between tests in one run, so the Bluetooth singleton is
        // cleared for the app to build a new one.
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
        services = new WebServicesStandIn();
        // Both static constants point at the same server; the weather client is created only after
        // they are set.
        Constants.GOOGLE_MAPS_URL = services.url();
        Constants.OPENWEATHERMAP_URL = services.url();
        WeatherContext.getInstance().createClient(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screens get only this last known GPS location; no location updates are delivered in
        // these tests.
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(here.latitude, here.longitude));
    }

    @After
    public void closeTheApp() {
        main.pause().stop().destroy();
        // The web-services object is stopped after the activity, since each test creates a new
        // one.
        services.stop();
    }

    /** The user taps the app's icon and swipes to the page. */
    private void openOn(int page) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(page);
        // Idling lets the pager attach the chosen page's fragment before page() looks for it.
        ShadowLooper.idleMainLooper();
    }

    private View page(int position) {
        // Finds the fragment by the android:switcher:<pager id>:<position> tag that
        // FragmentPagerAdapter gives, and returns its view.
        return main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Taps the button with this text on the view, and tells which screen it started. */
    private Intent tap(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The text is resolved in the view's own context, so after a language change the search
        // uses the new language. Only the first match is tapped, and an empty result throws.
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
        // Returns and removes the oldest started-activity intent, or null when the tap started
        // nothing.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** A tap on the list's row at this position (the lists have a header at 0). */
    private static void tapRow(ListView list, int position) {
        // The row view is built from the adapter and passed with the position also given as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }


    @Test
    public void placesToGoSearchesNearbyByTypeListsTheHauntsAndRoutesToOne() {
        HauntBean lake = new HauntBean();
        lake.setName("Lake");
        lake.setLatlng(new LatLng(47.3550, 8.5450));
        // The haunt is stored before the app opens, so the screen lists it.
        new HauntDbHandler(app).insert(lake);
        openOn(MainActivity.POSITION_INTERACT);
        Intent places = tap(page(MainActivity.POSITION_INTERACT), R.string.interact_nearby_places);
        // The places screen covers the main activity, as it would on a phone.
        main.pause().stop();
        PlaceToGoActivity screen = Robolectric.buildActivity(PlaceToGoActivity.class, places).setup().get();
        ShadowLooper.idleMainLooper();

        // the third type, bicycle stores, around here in the map app
        ListView types = (ListView) screen.getFragmentManager().findFragmentById(R.id.aptg_nearby).getView();
        // Position 3 is the third type because position 0 is the header; the search goes to the
        // maps app as a view intent for a geo URI at this point, with the type's name as the
        // query.
        tapRow(types, 3);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("com.google.android.apps.maps", search.getPackage());
        assertEquals(Uri.parse("geo:" + here.latitude + "," + here.longitude + "?q=bicycle store"), search.getData());
        // the close-to-bike screen looks for this type next time
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, -1));

        ListView haunts = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_haunt).getView();
        // Row 1 is the first haunt, after the header.
        View row = haunts.getAdapter().getView(1, null, haunts);
        assertEquals("Lake", ((TextView) row.findViewById(R.id.rhl_text)).getText().toString());
        tapRow(haunts, 1);
        // The confirmation dialog is found by its tag as it stands, and its yes button starts the
        // route planning.
        screen.getSupportFragmentManager().findFragmentByTag("rqst_haunt_selete").getView()
                .findViewById(R.id.dyn_yes).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(RoutePlanActivity.ACTION_CREATE_A_ROUTE, route.getAction());
        assertEquals(lake.getLatlng(), route.getParcelableExtra(RoutePlanActivity.NAME_DST));
        // The route runs from the current fix to the stored haunt.
        assertEquals(here, route.getParcelableExtra(RoutePlanActivity.NAME_FROM));
    }

    @Test
    public void theInteractPageOpensTheWeatherAndTheParkScreenAndTheSettingsPageTheUnitAndLanguage() {
        openOn(MainActivity.POSITION_INTERACT);
        // Each tap returns the intent it started: the weather intent is kept for later, and the
        // park screen's intent is checked at once.
        Intent weather = tap(page(MainActivity.POSITION_INTERACT), R.string.interact_weather);
        assertEquals(ParkLocationActivity.class.getName(),
                tap(page(MainActivity.POSITION_INTERACT), R.string.interact_park_location).getComponent().getClassName());
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_SETTING);
        // The swipe to the Settings page needs the looper run before that page's view is looked
        // up.
        ShadowLooper.idleMainLooper();
        assertEquals(SettingUnitActivity.class.getName(),
                tap(page(MainActivity.POSITION_SETTING), R.string.btn_text_unit).getComponent().getClassName());
        Intent language = tap(page(MainActivity.POSITION_SETTING), R.string.btn_text_language);
        assertEquals(SettingLanguageActivity.class.getName(), language.getComponent().getClassName());

        // the rider picks Français; back on the Settings page, its texts are French
        main.pause().stop();
        // The language screen is run on its own; picking French there should store the choice, so
        // the main activity shows French texts once it is restarted and resumed.
        ActivityController<SettingLanguageActivity> languages = Robolectric.buildActivity(SettingLanguageActivity.class, language).setup();
        languages.get().findViewById(R.id.asl_radio_france).performClick();
        languages.pause().stop().destroy();
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Langue", ((TextView) page(MainActivity.POSITION_SETTING).findViewById(R.id.fsm_language)).getText().toString());

        // the weather screen shows the forecast for here
        main.pause().stop();
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
        // The forecast comes from the web-services object, so the test waits until the list's
        // adapter holds more than one row.
        Idle.until(() -> {
            ListView forecast = (ListView) screen.getFragmentManager().findFragmentById(R.id.aw_fragment).getView();
            return forecast.getAdapter() != null && forecast.getAdapter().getCount() > 1;
        });
        // The title joins the place and the country with a dash.
        assertEquals("Zurich - Switzerland",
                ((TextView) screen.findViewById(R.id.pwh_title)).getText().toString());
    }
}
