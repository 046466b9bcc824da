/*
 * Drives WeatherActivity under Robolectric against a local WebServicesStandIn, whose url replaces
 * the weather endpoint, with geocoding answered by the shadow in @Config. Each test either plants
 * a GPS fix or stores a place in the default preferences; start then waits until the forecast list
 * shows a temperature before any assertion runs. Screens opened for a result are built from the
 * recorded intent and driven by clicking labelled buttons, and their result code is fed back
 * through returnTo. The row, text, degrees, wind, hour and image helpers turn rendered list rows
 * back into numbers and drawable ids.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.WeatherContext;
import com.fenravio.ebikeapp3.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import webservices.GeocoderStandIn;
import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class WeatherActivityTest {

    /**
     * The activity reads and writes these same default preferences, so a value put here before
     * start is what it loads, and what it stores is what the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A new instance is made before each test and stopped after it, so no test sees another test's
     * server.
     */
    private WebServicesStandIn services;

    @Before
    public void startTheServices() throws Exception {
        services = new WebServicesStandIn();
        // This static field must point at the server before start builds the activity, so that its
        // weather requests go to this url.
        Constants.OPENWEATHERMAP_URL = services.url();
        // the app's one weather client outlives a test: start each with one for the default unit
        WeatherContext.getInstance().createClient(app);
        // Both location permissions are granted before the activity exists, so its reading of the
        // last known fix is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopTheServices() {
        services.stop();
    }

    @Test
    public void theScreenFindsThePlaceOfTheFixAndShowsItsHourlyForecastAndTheRideAdvice() {
        // Only a fix is set and no place is stored, so the title has to come from geocoding the
        // fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(47.38, 8.53));

        WeatherActivity activity = start().get();

        assertEquals("Zurich - Switzerland", text(activity.getWindow().getDecorView(), R.id.pwh_title));
        // the fix is kept as the weather's place
        assertEquals(47.38, Double.parseDouble(prefs.getString("key_weather_lat", "0")), 1e-9);
        assertEquals(8.53, Double.parseDouble(prefs.getString("key_weather_lng", "0")), 1e-9);
        // Row 0 is the current weather; °C and kmh follow from the default unit of the client made
        // in @Before.
        ListView list = forecastOf(activity);
        View now = row(list, 0);
        assertTrue(text(now, R.id.dayTemp).endsWith("°C"));
        assertTrue(text(now, R.id.dayWind).endsWith("kmh"));
        assertEquals(R.drawable.w501d, image(now, R.id.dayIcon));
        assertEquals(R.drawable.ic_directions_bike_white_48dp, image(now, R.id.rfl_image));
        // five days of three-hour steps
        assertEquals(1 + 40, list.getAdapter().getCount());
        // The hour step is taken modulo 24 so that a step across midnight still passes: from 23 to
        // 02 gives (2 - 23 + 24) % 24 = 3.
        assertEquals(3, (hour(row(list, 2)) - hour(row(list, 1)) + 24) % 24);
        assertTrue(text(row(list, 1), R.id.dayTemp).endsWith("°C"));
        assertEquals(R.drawable.ic_directions_bike_white_48dp, image(row(list, 1), R.id.rfl_image));
    }

    @Test
    public void aPlaceIsSearchedAndSet() {
        // A stored place means no fix is needed; Bern's row 0 temperature is kept as the baseline
        // for the check at the end.
        ActivityController<WeatherActivity> controller = startAt("Bern - Switzerland", 46.948, 7.4474);
        WeatherActivity activity = controller.get();
        int bern = degrees(row(forecastOf(activity), 0));

        click(activity, activity.getString(R.string.weather_btn_place));
        // The place button started the search for a result; its recorded intent is reused so the
        // search screen gets the same extras.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The weather screen is paused and stopped before the search screen is set up, as when
        // Android covers it with another activity.
        controller.pause().stop();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.dlml_editText)).setText("taipei");
        click(search, search.getString(android.R.string.ok));
        // The OK tap may finish the search only later, so the test waits for isFinishing before it
        // reads the result code.
        Idle.until(search::isFinishing);
        returnTo(controller, asked, shadowOf(search).getResultCode());

        assertEquals("Taipei - Taiwan", text(activity.getWindow().getDecorView(), R.id.pwh_title));
        assertEquals(25.033, Double.parseDouble(prefs.getString("key_weather_lat", "0")), 1e-9);
        assertEquals(121.5654, Double.parseDouble(prefs.getString("key_weather_lng", "0")), 1e-9);
        // the forecast is Taipei's: warmer than Bern's
        Idle.until(() -> degrees(row(forecastOf(activity), 0)) > bern + 5);
    }

    @Test
    public void theRideThresholdsAreEditedAndKept() {
        ActivityController<WeatherActivity> controller = startAt("Bern - Switzerland", 46.948, 7.4474);
        WeatherActivity activity = controller.get();
        int now = degrees(row(forecastOf(activity), 0));
        assertEquals(R.drawable.ic_directions_bike_white_48dp, image(row(forecastOf(activity), 0), R.id.rfl_image));

        click(activity, activity.getString(R.string.weather_btn_ride_limits));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause().stop();
        WeatherPreferenceActivity limits = Robolectric.buildActivity(WeatherPreferenceActivity.class, asked.intent).setup().get();
        // The limits screen opens with a maximum of 35 shown in °C.
        assertEquals("35", text(limits.getWindow().getDecorView(), R.id.awp_temp_max));
        assertEquals("°C", text(limits.getWindow().getDecorView(), R.id.awp_temp_unit));
        ((EditText) limits.findViewById(R.id.awp_temp_max)).setText(String.valueOf(now - 2));
        click(limits, limits.getString(android.R.string.ok));
        assertTrue(limits.isFinishing());
        returnTo(controller, asked, shadowOf(limits).getResultCode());

        // too warm for the rider now: take the car
        assertEquals(R.drawable.ic_directions_car_white_48dp, image(row(forecastOf(activity), 0), R.id.rfl_image));
        // A second limits screen built from the same intent shows the new maximum, so the value
        // was stored and not just held by the first screen.
        WeatherPreferenceActivity again = Robolectric.buildActivity(WeatherPreferenceActivity.class, asked.intent).setup().get();
        assertEquals(String.valueOf(now - 2), text(again.getWindow().getDecorView(), R.id.awp_temp_max));
    }

    @Test
    public void theUnitDialogSwitchesUnitsAndTheForecastFollows() {
        WeatherActivity activity = startAt("Bern - Switzerland", 46.948, 7.4474).get();
        // Row 1 in °C and both winds in km/h are read before the switch, for comparison with the
        // converted rows.
        int celsius = degrees(row(forecastOf(activity), 1));
        int kmhNow = wind(row(forecastOf(activity), 0));
        int kmhLater = wind(row(forecastOf(activity), 1));

        click(activity, activity.getString(R.string.weather_btn_units));
        // Idling lets the dialog fragment tagged "unit" attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unit");
        assertTrue(((RadioButton) dialog.getView().findViewById(R.id.dwu_c)).isChecked());
        dialog.getView().findViewById(R.id.dwu_f).performClick();
        // The unit is written at the tap, but the list refreshes later, so the test waits until
        // both rows end in °F.
        assertEquals("imperial", prefs.getString("key_weather_unit", null));
        Idle.until(() -> text(row(forecastOf(activity), 0), R.id.dayTemp).endsWith("°F")
                && text(row(forecastOf(activity), 1), R.id.dayTemp).endsWith("°F"));

        ListView list = forecastOf(activity);
        // Both readings are rounded whole degrees, hence the slack of 2: 10 °C gives 50 °F, so 48
        // to 52 pass.
        assertEquals(celsius * 9 / 5.0 + 32, degrees(row(list, 1)), 2);
        assertTrue(text(row(list, 0), R.id.dayWind).endsWith("mph"));
        // the service answers metric wind in m/s and imperial in mph; the app shows km/h and mph
        assertEquals(wind(row(list, 0)) * 1.609, kmhNow, 1.5);
        assertEquals(wind(row(list, 1)) * 1.609, kmhLater, 1.5);
        // judged against the rider's limits in °F, the same weather still lets ride
        assertEquals(R.drawable.ic_directions_bike_white_48dp, image(row(list, 0), R.id.rfl_image));
        assertEquals(R.drawable.ic_directions_bike_white_48dp, image(row(list, 1), R.id.rfl_image));
    }

    // the weather screen as the app starts it, once its weather has come
    private ActivityController<WeatherActivity> start() {
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class,
                new Intent(app, WeatherActivity.class)).setup();
        // The adapter is checked first so that row never runs on a null adapter while the list is
        // still empty.
        Idle.until(() -> forecastOf(controller.get()).getAdapter() != null
                && !text(row(forecastOf(controller.get()), 0), R.id.dayTemp).isEmpty());
        return controller;
    }

    // the weather screen with a place kept from an earlier visit
    private ActivityController<WeatherActivity> startAt(String title, double lat, double lng) {
        // commit writes synchronously, so the place is in the preferences before start builds the
        // activity that reads it.
        prefs.edit().putString("key_weather_title", title).putString("key_weather_lat", String.valueOf(lat))
                .putString("key_weather_lng", String.valueOf(lng)).commit();
        return start();
    }

    // back from the screen started for a result, as Android returns to a stopped activity
    private void returnTo(ActivityController<WeatherActivity> controller, ShadowActivity.IntentForResult asked,
            int resultCode) {
        // The result is delivered between restart and resume, which is where Android calls
        // onActivityResult; idling afterwards runs the work the result queued on the main looper.
        controller.restart();
        shadowOf(controller.get()).receiveResult(asked.intent, resultCode, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView forecastOf(WeatherActivity activity) {
        // The list is the view of the fragment in aw_fragment, found through the platform fragment
        // manager, not the support one that holds the unit dialog.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.aw_fragment).getView();
    }

    // what the list shows at a position: the current weather at 0, then one row an hour step
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data, so callers
        // fetch rows again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int degrees(View row) {
        // Every character except digits and the minus sign is dropped, so "-3°C" gives -3 and
        // "72°F" gives 72.
        return Integer.parseInt(text(row, R.id.dayTemp).replaceAll("[^-0-9]", ""));
    }

    private static int wind(View row) {
        // Only digits are kept, so "15kmh" gives 15.
        return Integer.parseInt(text(row, R.id.dayWind).replaceAll("[^0-9]", ""));
    }

    private static int hour(View row) {
        // The first two characters of the time label are read as the hour, so the label must begin
        // with a two-digit hour such as "09".
        return Integer.parseInt(text(row, R.id.timeName).substring(0, 2));
    }

    private static int image(View view, int id) {
        // The drawable's shadow gives the resource id it was made from, so the check is on which
        // drawable was set, not on pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // a tap on the button showing this text or described by it
    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Content descriptions are searched too, so buttons that show only an icon are found.
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is clicked, so a label must be unique on the screen; with no match
        // get(0) throws.
        found.get(0).performClick();
        // Idling runs the work the click queued, such as starting a screen or showing a dialog,
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
