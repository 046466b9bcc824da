/*
 * Runs the dashboard against a simulated e-bike over the whole connect path: permission rationale
 * and request, scan screen, discovery, and the GATT link service. It then checks what the bike's
 * readings do to the dashboard. Web lookups go to a local server and geocoding to a shadow, so the
 * close-to-bike screen can load places and weather without the network. The helpers share the
 * activity and controller fields that openAndConnect sets, and connect() can be called again after
 * a disconnect or a recreate to link once more. The app's threads report back through the main
 * looper, so waits are loops of short idles rather than a single one.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.WeatherContext;
import com.fenravio.ebikeapp3.ble.BikePowerStatusChangedDetecter;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.service.discovery.device.DeviceDiscoveryService;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.protocol.DisplayType;
import app.protocol.PacketEncoder;
import devices.EbikeStandIn;
import webservices.GeocoderStandIn;
import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class MainBikeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One bike per test instance; each test adjusts speed, model or product info before
     * connecting.
     */
    private final EbikeStandIn bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
    private WebServicesStandIn services;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Null once a test has ended the link itself, which the teardown checks before destroying it.
     */
    private ServiceController<EbikeGattService> link;

    @Before
    public void aPhoneByTheBike() throws Exception {
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
        // the close-to-bike screen keeps its last place and weather client from an earlier run
        ReflectionHelpers.setStaticField(CloseToBikeActivity.class, "sLastLocation", null);
        ReflectionHelpers.setStaticField(WeatherContext.class, "instance", null);
        services = new WebServicesStandIn();
        // Both web endpoints point at the same local server for the whole test.
        Constants.GOOGLE_MAPS_URL = services.url();
        Constants.OPENWEATHERMAP_URL = services.url();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Fix.at(47.38, 8.53));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bike.model = 11;           // PF1_TORQUE: assist buttons and a light
        bike.odometer = 123450;    // 12345 km
    }

    @After
    public void closeTheApp() {
        main.pause().stop().destroy();
        if (link != null) link.destroy();
        services.stop();
    }

    /** The user opens the app, turns to the dashboard and connects the bike with its Bluetooth button. */
    private void openAndConnect() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = main.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_DASHBOARD);
        // Lets the pager create and show the dashboard page before its buttons are looked up.
        idle(0);

        // the first tap explains the Bluetooth permissions and asks for them
        dashboard(R.id.fd_bluetooth).performClick();
        // Accepting the explanation triggers the runtime request checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting through the shadow does not call back into the activity; the second tap, in
        // connect(), finds the permissions held and goes on to the scan screen.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        connect();
    }

    /** A tap on the Bluetooth button opens the scan screen; the user picks the bike. */
    private void connect() {
        dashboard(R.id.fd_bluetooth).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The scan request is cleared from the queue, so the next started activity a test reads is
        // the close-to-bike screen, not this one.
        shadowOf(activity).clearNextStartedActivities();
        // The bike advertises only now, after the scan was asked for, so the list holds just this
        // bike at row 0.
        bike.advertise();
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class, asked.intent).setup();
        ServiceController<DeviceDiscoveryService> discovery = Robolectric.buildService(DeviceDiscoveryService.class,
                startedService(DeviceDiscoveryService.class)).create();
        shadowOf(scan.get().getListView()).performItemClick(0);
        // The scan screen's result is handed back to the main screen by hand, as its
        // onActivityResult would receive it.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(scan.get()).getResultCode(),
                shadowOf(scan.get()).getResultIntent());
        scan.pause().stop().destroy();
        discovery.destroy();

        // The link service is searched for in the same queue that the discovery lookup already
        // drained, so it must have been queued after discovery.
        link = Robolectric.buildService(EbikeGattService.class, startedService(EbikeGattService.class)).create().startCommand(0, 1);
        // the model and product info are asked from a thread of their own
        idleUntil(() -> !BulletinBoard.getInstance().getBikeInfo().isUNKNOW());
        // Two more seconds let the first readings reach the dashboard before a test checks it.
        idle(2000);
    }

    private View dashboard(int id) {
        // Throws if the dashboard page has no fragment or view yet, which is why the pager is set
        // to that page first.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":"
                + MainActivity.POSITION_DASHBOARD).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dashboard(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource the current drawable came from, so images compare as resource ids.
        return shadowOf(((ImageView) dashboard(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent startedService(Class<?> service) {
        return next(shadowOf(app)::getNextStartedService, service);
    }

    /**
     * Drains whichever queue the supplier reads, started or stopped services, up to the first
     * intent for the class; skipped intents are lost, and an empty queue fails the test.
     */
    private static Intent next(Supplier<Intent> services, Class<?> service) {
        for (Intent intent; (intent = services.get()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " is not among them");
    }

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // threads of the app and of the web stand-in answer back through the main looper
    private static void idleUntil(BooleanSupplier condition) {
        // Polls for up to ten seconds of wall time, advancing the looper 10 ms at a time and
        // yielding so background threads get to run; the final assert fails if time ran out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int[] colours(View screen, int[] places) {
        int[] colours = new int[places.length];
        for (int i = 0; i < places.length; i++) {
            // The top-left pixel of each picture is enough to tell one loaded bitmap from another;
            // the cast fails until a bitmap is set.
            colours[i] = ((BitmapDrawable) ((ImageView) screen.findViewById(places[i])).getDrawable()).getBitmap().getPixel(0, 0);
        }
        return colours;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBikeConnectedFromTheDashboardShowsItsStateAndTheCloseToBikeScreenOnceUntilDisconnected() {
        openAndConnect();

        assertEquals("25", text(R.id.pbami_tv_speed));
        assertEquals(R.drawable.indicate_battery_2, image(R.id.pbi_iv_energy));
        assertEquals("2", text(R.id.pbami_tv_level));
        assertEquals(R.drawable.btn_light_on_1_disable, image(R.id.plc_btn_light));
        assertEquals("12345", text(R.id.poi_odo));

        Intent close = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloseToBikeActivity.class.getName(), close.getComponent().getClassName());
        // Only one close-to-bike screen is started per connection.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ActivityController<CloseToBikeActivity> closeToBike = Robolectric.buildActivity(CloseToBikeActivity.class, close).setup();
        View screen = closeToBike.get().getWindow().getDecorView();
        int[] places = {R.id.actb_place1, R.id.actb_place2, R.id.actb_place3};
        // Waits until all three place pictures are bitmaps and the comment is filled in, since
        // they load from the local server on other threads.
        idleUntil(() -> {
            for (int place : places) {
                if (!(((ImageView) screen.findViewById(place)).getDrawable() instanceof BitmapDrawable)) return false;
            }
            return ((TextView) screen.findViewById(R.id.actb_comment)).length() > 0;
        });
        assertEquals("Restaurant", ((TextView) screen.findViewById(R.id.actb_place_type)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.dayTemp)).getText().toString().endsWith("°C"));
        assertEquals(app.getString(R.string.good_to_ride), ((TextView) screen.findViewById(R.id.actb_comment)).getText().toString());

        // the rider picks cafes from a picture; back on the screen, cafes' pictures replace the restaurants'
        int[] restaurants = colours(screen, places);
        screen.findViewById(R.id.actb_place1).performClick();
        Intent nearby = shadowOf(closeToBike.get()).getNextStartedActivity();
        closeToBike.pause().stop();
        ActivityController<PlaceToGoActivity> placeToGo = Robolectric.buildActivity(PlaceToGoActivity.class, nearby).setup();
        ListView types = (ListView) placeToGo.get().getFragmentManager().findFragmentById(R.id.aptg_nearby).getView();
        // Picks row 2 of the nearby-type list, passing its view, position and id as the list
        // itself would.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        placeToGo.pause().stop().destroy();
        closeToBike.restart().resume();
        // Waits until every picture differs at its top-left pixel from the restaurant picture it
        // replaced.
        idleUntil(() -> {
            int[] now = colours(screen, places);
            for (int i = 0; i < now.length; i++) {
                if (now[i] == restaurants[i]) return false;
            }
            return true;
        });
        assertEquals("Cafe", ((TextView) screen.findViewById(R.id.actb_place_type)).getText().toString());
        closeToBike.pause().stop().destroy();

        // the rider stops, disconnects, and connects again
        bike.speed = 0;
        // A second at speed 0 lets the stopped bike's readings reach the app before the disconnect
        // is asked for.
        idle(1000);
        dashboard(R.id.fd_bluetooth).performClick();
        idle(0);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DisconnectDialog");
        confirm.getView().findViewById(R.id.dco_ok).performClick();
        // Android ends the service the app stops before the app's next poll goes out
        next(shadowOf(app)::getNextStoppedService, EbikeGattService.class);
        // Robolectric does not destroy a service the app stops, so the test destroys it and clears
        // link for the teardown.
        link.destroy();
        link = null;
        // the disconnection is reported: nothing more goes to the bike, and the app says so
        int written = bike.framesWritten;
        // Three detector delays pass, and the bike must see no new frames in that time.
        idle(3 * BikePowerStatusChangedDetecter.DELAY_TIMEMILLIS);
        assertEquals(written, bike.framesWritten);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ble_disconnected)));

        // With the link gone, the readings fall back to zero and off.
        assertEquals("0", text(R.id.pbami_tv_speed));
        assertEquals(R.drawable.indicate_battery_0, image(R.id.pbi_iv_energy));
        assertEquals("0", text(R.id.poi_odo));
        assertEquals(R.drawable.button_light_control_off, image(R.id.plc_btn_light));
        assertEquals(R.drawable.button_bluetooth, image(R.id.fd_bluetooth));

        connect();
        // The odometer is read from the bike again after reconnecting, and no second close-to-bike
        // screen opens.
        assertEquals("12345", text(R.id.poi_odo));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRiderChangesAssistLightSmartModeAndTheExtendedDatumAndSetsTheOwnerName() {
        bike.speed = 0;
        openAndConnect();

        // One tap on add and one on light, then 1.5 s for the commands to reach the bike and its
        // replies the dashboard: the level goes from 2 to 3.
        dashboard(R.id.plc_btn_add).performClick();
        dashboard(R.id.plc_btn_light).performClick();
        idle(1500);
        assertEquals(3, bike.level);
        assertEquals("3", text(R.id.pbami_tv_level));
        assertEquals(2, bike.light);
        assertEquals(R.drawable.button_light_control_2, image(R.id.plc_btn_light));

        // Smart mode shows S in place of the level number.
        dashboard(R.id.plc_btn_smart).performClick();
        idle(1500);
        assertTrue(bike.smartMode);
        assertEquals("S", text(R.id.pbami_tv_level));

        dashboard(R.id.poi_more_info).performClick();
        idle(0);
        // The more-info dialog is shown with an empty tag.
        DialogFragment moreInfo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        moreInfo.getView().findViewById(R.id.dmi_rpm).performClick();
        // Three seconds let the choice reach the bike and the new reading come back.
        idle(3000);
        assertEquals("RPM", text(R.id.poi_name));
        assertEquals("60", text(R.id.poi_odo));
        assertEquals("rpm", text(R.id.poi_unit));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_SETTING);
        idle(0);
        activity.findViewById(R.id.fsm_owner_name).performClick();
        idle(0);
        DialogFragment name = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_set_bike_owner_name");
        ((EditText) name.getView().findViewById(R.id.dit_editText)).setText("Anna");
        name.getView().findViewById(R.id.dit_ok).performClick();
        // The name is written to the bike, which keeps it, and a toast confirms it.
        idle(1000);
        assertEquals("Anna", bike.ownerName);
        assertEquals(app.getString(R.string.set_name_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBikesReadingsOnThePhonesBluetoothThreadChangeTheDashboardOnItsOwnThread() throws Exception {
        bike.speed = 0;
        openAndConnect();

        // on a phone the bike's frames come on a Bluetooth thread; here the reply to a frame
        // written from another thread comes on that one: the bike starts moving
        bike.speed = 253;
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // SendMsgRunnable is an inner class of the app's sender, run here on a thread of its own
        // with an ODO dashboard request.
        Thread bluetooth = new Thread(BleCommunication.getInstance().getBleCommSender().new SendMsgRunnable(
                PacketEncoder.encodeDashboardV2Request(DisplayType.ODO.getCode())));
        // Anything thrown on that thread is kept, so the test can fail on it after join.
        bluetooth.setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        bluetooth.start();
        bluetooth.join();
        // The dashboard changes only once the main looper runs, which shows the update was posted
        // to the main thread rather than made on the Bluetooth one.
        idle(0);
        assertNull(thrown.get());
        assertEquals("25", text(R.id.pbami_tv_speed));
    }

    @Test
    public void anOlderBikesOdometerTurnsIntoMilesWithTheUnit() {
        bike.model = 6; // CF1
        bike.hasProductInfo = false;
        // the phone knows nothing of a bike an earlier test connected
        BulletinBoard.getInstance().resetBikeInfo();
        openAndConnect();
        assertEquals("12345", text(R.id.poi_odo));

        // The unit is changed on its own screen while the main screen is paused, and the main
        // screen reads it on resume.
        main.pause();
        ActivityController<SettingUnitActivity> unit = Robolectric.buildActivity(SettingUnitActivity.class,
                new Intent(app, SettingUnitActivity.class)).setup();
        unit.get().findViewById(R.id.asu_mile).performClick();
        unit.pause().stop().destroy();
        main.resume();
        idle(1000);
        assertEquals("miles", text(R.id.poi_unit));
        assertEquals("7666", text(R.id.poi_odo));
    }

    @Test
    public void theExtendedDatumListOpenAsThePhoneTurnsStillPicksOne() {
        bike.speed = 0;
        openAndConnect();
        dashboard(R.id.poi_more_info).performClick();
        idle(0);

        // Android recreates the activity with the list, and closes the link: the rider connects again
        main.recreate();
        // recreate replaces the activity, so the field is refreshed before connect() uses it.
        activity = main.get();
        link.destroy();
        connect();
        // The more-info dialog restored with the new activity keeps its empty tag and still works
        // after the relink.
        DialogFragment moreInfo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        moreInfo.getView().findViewById(R.id.dmi_rpm).performClick();
        idle(3000);
        assertEquals("RPM", text(R.id.poi_name));
        assertEquals("60", text(R.id.poi_odo));
    }
}
