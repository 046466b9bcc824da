/*
 * Drives the main activity's Fitness page from start to finish under Robolectric, tapping its
 * views and dialogs the way a rider would, while a heart-rate sensor object and a bike object
 * answer over the shadowed Bluetooth stack. Robolectric only queues the scan screens and services
 * the app starts, so the helpers take each queued intent and build that activity or service by
 * hand, in the order the app started them. The fields main, activity and page are shared by all
 * helpers and must be refreshed together after every launch or rotation; page is always the
 * Fitness fragment's view.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.service.discovery.device.DeviceDiscoveryService;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.ble.service.gatt.HeartRateGattService;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessActionDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessLevelAndTModeDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessMeasuringDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessProfileDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessProfileUnitDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FitnessSettingDialogFragment;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;
import com.fenravio.ebikeapp3.service.FitnessRecordService;
import com.fenravio.ebikeapp3.service.TrainingModeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import devices.EbikeStandIn;
import devices.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainFitnessTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openFitnessPage and replaced by turn; the helpers read activity and page, so a pair
     * left over from before a rotation would point at a destroyed instance.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private View page;

    @Before
    public void aFreshPhone() {
        // Static fields keep their values from one test to the next in the same run, so the
        // Bluetooth singleton is cleared and the app builds a new one for this test.
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
    }

    @After
    public void closeTheApp() {
        // Runs the activity down through pause, stop and destroy, so no test leaves it resumed for
        // the next one.
        main.pause().stop().destroy();
    }

    /** The user taps the app's icon and swipes to the Fitness page. */
    private void openFitnessPage() {
        // The same launcher intent the home screen would send, looked up through the package
        // manager.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the pager and its first
        // fragments exist when it returns.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = main.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(MainActivity.POSITION_FITNESS);
        // Selecting the item only schedules the switch; idling the main looper lets the pager
        // attach the Fitness fragment before it is looked up.
        ShadowLooper.idleMainLooper();
        findThePage();
    }

    private void findThePage() {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the Fitness fragment without going through the adapter; it throws a
        // NullPointerException if that page was never created.
        page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + MainActivity.POSITION_FITNESS).getView();
    }

    /** The phone turns: Android recreates the activity with its pages and open dialogs. */
    private void turn() {
        // recreate saves the state, destroys this instance and builds a new one from that state,
        // so the dialog fragments that were shown come back in the new fragment manager.
        main.recreate();
        // The old activity and its views are gone, so both references are taken again, after the
        // looper has run the restore.
        activity = main.get();
        ShadowLooper.idleMainLooper();
        findThePage();
    }

    /** The page's sensor button, Bluetooth allowed: the user picks the sensor on the scan screen. */
    private void linkTheSensor(HeartRateSensorStandIn sensor) {
        // Bluetooth permissions are granted by now, so the tap starts the scan screen for a result
        // instead of asking first.
        tap(R.id.pfcb_hr);
        pickOnTheScanScreen(MainActivity.REQUEST_HEART_RATE_BLE_BT_CONNECTION, sensor.device);
        // Picking the device makes the app start the heart-rate GATT service; Robolectric only
        // queues that start, so here the service is built, created and given one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(HeartRateGattService.class, startedService(HeartRateGattService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        // performClick runs the listener at once, but whatever it posts runs only when the main
        // looper is idled.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment of this type whose dialog is showing, so a dismissed instance still
     * held by the manager is passed over; getDialog() must not be null for any fragment of the
     * type. When none is shown, it fails with the type's name.
     */
    private static <T extends DialogFragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Uses the activity's own manager; a dialog opened from inside another dialog lives in that
     * dialog's child manager and needs the static overload.
     */
    private <T extends DialogFragment> T shown(Class<T> type) {
        return shown(activity.getSupportFragmentManager(), type);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent startedService(Class<?> service) {
        // getNextStartedService removes each intent it returns, so intents of other services
        // queued ahead of the wanted one are lost, and a second search for the same class finds
        // only a later start.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The scan screen the page started lists the devices around; the user picks one of them. */
    private void pickOnTheScanScreen(int requestCode, BluetoothDevice device) {
        // Takes the oldest start-for-result not yet read; its request code tells which of the
        // page's buttons opened the scan.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class, started.intent).setup();
        // The scan screen starts the discovery service, and it is run so that the advertised
        // devices reach the list.
        ServiceController<DeviceDiscoveryService> discovery = Robolectric.buildService(DeviceDiscoveryService.class,
                startedService(DeviceDiscoveryService.class)).create();
        ListView list = scan.get().getListView();
        // A row matches when its text ends with the device address; every matching row is clicked,
        // and when none matches, the scan's result is left as it was.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().endsWith(device.getAddress())) shadowOf(list).performItemClick(i);
        }
        // The scan screen's result code and intent are handed to the main activity as if the scan
        // had finished, under the intent it was started with.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
        scan.pause().stop().destroy();
        discovery.destroy();
    }

    /**
     * The sensor notifies ten times a second; the record service's timer ticks once a second. The
     * phone's clock goes on with the beats, so the app polls the bike (and, in the training mode,
     * asks it for the rider's power) meanwhile, as on a phone.
     */
    private void beatFor(HeartRateSensorStandIn sensor, int bpm, int seconds) throws InterruptedException {
        // For seconds = 5 this sends 50 beats, each followed by a real 100 ms sleep and 100 ms of
        // main-looper clock, so 5 s pass on both clocks.
        for (int i = 0; i < seconds * 10; i++) {
            sensor.beat(bpm);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One more second lets a timer tick that falls due at the very end run before the caller
        // checks the page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** On the open measuring dialog: start, ten beats averaged, OK. */
    private void measureTheRestingRate(HeartRateSensorStandIn sensor) throws InterruptedException {
        FitnessMeasuringDialogFragment measuring = shown(FitnessMeasuringDialogFragment.class);
        // The first click starts the measurement; the second, after the beats, closes it with OK.
        click(measuring, R.id.dmrhr_action_btn);
        // Ten beats from 55 to 64 sum to 595, an average of 59.5; the page is expected to show 59,
        // with the fraction dropped.
        for (int bpm = 55; bpm < 65; bpm++) {
            sensor.beat(bpm);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("59", text(R.id.pfhm_rhr));
        click(measuring, R.id.dmrhr_action_btn);
    }

    @Test
    public void aTrainingOnTheFitnessPageWithTheSensorAndTheBikeEndsInTheHistory() throws Exception {
        // Location is granted from the start but the Bluetooth permissions are not, so the first
        // tap on the sensor button asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        sensor.advertise();
        EbikeStandIn bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
        bike.advertise();
        openFitnessPage();
        // Services started while the app opened are cleared, so later lookups see only the ones
        // started by the test's taps.
        shadowOf(app).clearStartedServices();

        // the sensor's button: the app asks for Bluetooth first, the user allows it and taps again
        tap(R.id.pfcb_hr);
        // The latest alert dialog is the app's question; its positive button leads to the
        // permission request checked below.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Both permissions are requested together, and in this order.
        assertEquals(List.of(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The shadow only records the request, so the grant is given by hand, as if the user had
        // allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        linkTheSensor(sensor);
        // A single beat is enough for the page to show the rate.
        sensor.beat(72);
        ShadowLooper.idleMainLooper();
        assertEquals("72", text(R.id.pfhm_hr_text));

        // the profile: age 40 (maximum rate 208 - 0.7 * 40 = 180), weight in pounds (250 lb = 113.4 kg)
        tap(R.id.pfb_setting);
        click(shown(FitnessSettingDialogFragment.class), R.id.dfs_profile);
        FitnessProfileDialogFragment profile = shown(FitnessProfileDialogFragment.class);
        click(profile, R.id.dfpp_setting);
        // The unit picker is opened from the profile dialog, so it is found in that dialog's child
        // manager.
        FitnessProfileUnitDialogFragment unit = shown(profile.getChildFragmentManager(), FitnessProfileUnitDialogFragment.class);
        click(unit, R.id.dfu_i);
        // Imperial units switch the weight label to pounds before the weight is typed.
        assertEquals("lb", ((TextView) profile.getDialog().findViewById(R.id.dfpp_weight_unit)).getText().toString());
        ((EditText) profile.getDialog().findViewById(R.id.dfpp_age)).setText("40");
        ((EditText) profile.getDialog().findViewById(R.id.dfpp_weight)).setText("250");
        click(profile, R.id.dfpp_ok);
        assertEquals("180", text(R.id.pfhm_mhr));

        // the resting heart rate: ten beats averaged
        tap(R.id.pfhm_btn_start);
        click(shown(FitnessActionDialogFragment.class), R.id.dfa_mesuare_rest_hr);
        measureTheRestingRate(sensor);

        // the bike, from the page's Bluetooth button, for the training mode
        tap(R.id.pfcb_bt);
        pickOnTheScanScreen(MainActivity.REQUEST_EBIKE_BLE_BT_CONNECTION, bike.device);
        Robolectric.buildService(EbikeGattService.class, startedService(EbikeGattService.class)).create().startCommand(0, 1);
        // The bike's GATT service is run by hand like the sensor's; the 1.5 s of clock give the
        // connection time to get going.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // a hard training (59 + 0.6..0.8 * (180 - 59): 131 to 155 bpm) in the training mode
        tap(R.id.pfhm_btn_start);
        click(shown(FitnessActionDialogFragment.class), R.id.dfa_start_training);
        FitnessLevelAndTModeDialogFragment level = shown(FitnessLevelAndTModeDialogFragment.class);
        ((Spinner) level.getDialog().findViewById(R.id.dfl_spinner)).setSelection(FITNESS_LEVEL.HARD.ordinal());
        ShadowLooper.idleMainLooper();
        // The training-mode part must be visible before it can be enabled.
        assertEquals(View.VISIBLE, level.getDialog().findViewById(R.id.dfl_training_mode_root).getVisibility());
        click(level, R.id.dfl_enable);
        click(level, R.id.dfl_ok);
        // Looking up the record service first and the training-mode service second requires the
        // app to start them in that order, because each lookup drops the intents ahead of its
        // match.
        ServiceController<FitnessRecordService> record = Robolectric.buildService(FitnessRecordService.class,
                startedService(FitnessRecordService.class)).create().startCommand(0, 1);
        ServiceController<TrainingModeService> trainingMode = Robolectric.buildService(TrainingModeService.class,
                startedService(TrainingModeService.class)).create().startCommand(0, 1);
        // While a training runs, the start button reads as a stop button.
        assertEquals(activity.getString(R.string.stop_training), text(R.id.pfhm_btn_start));

        beatFor(sensor, 145, 5);
        // Five seconds of beats are enough to move the calories off zero.
        assertNotEquals("0", text(R.id.pfcm_cal));
        assertEquals(R.drawable.bkg_fitness_hr_board_hard,
                shadowOf(((ImageView) page.findViewById(R.id.pfhm_hr_board_front)).getDrawable()).getCreatedFromResId());
        // in the zone: the circle takes the zone's colour
        assertEquals(R.drawable.bkg_fitness_inner_circle_orange,
                shadowOf(((ImageView) page.findViewById(R.id.pfhm_inner_circle)).getDrawable()).getCreatedFromResId());
        // the training mode: in the zone, the rider's 120 W above the 100 W limit of the
        // profile's "1-2 times a week", the bike assists at 60 %
        assertEquals(60, bike.assistPercent);

        // stop: the page is reset, and the history lists the training
        tap(R.id.pfhm_btn_start);
        // The services the test built itself are destroyed by hand to end them before the reset
        // page is checked.
        record.destroy();
        trainingMode.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.click_to_start), text(R.id.pfhm_btn_start));
        assertEquals("0", text(R.id.pfcm_cal));
        // The first record from an unfiltered query is read as the training just stopped.
        TrainingRecordBean stored = (TrainingRecordBean) new TrainingRecordDbHandler(app).query(null, null).get(0);
        assertEquals(FITNESS_LEVEL.HARD.ordinal(), stored.getLevel());
        // Every beat during the training was 145, so the stored average is exactly 145.
        assertEquals(145, stored.getAvgHeartRate(), 1e-9);
        // a man's calories a second at 145 bpm, VO2max 15.3 * 180 / 59, 113.4 kg, 40 years
        double perSecond = (145 * 0.634 - 95.7735 + 15.3 * 180 / 59 * 0.404 + 250 * 0.45359 * 0.394 + 40 * 0.271) / 4.184 * 0.0166;
        // Dividing by 4.184 turns kilojoules into kilocalories, and 0.0166 is about one sixtieth,
        // turning a minute's value into a second's; the bracket comes to about 70.53, giving about
        // 0.280 kcal a second, or about 1.4 for 5 s.
        assertEquals(stored.getTotalTime() * perSecond, stored.getCalorie(), 1e-6);

        tap(R.id.pfb_history);
        FitnessHistoryActivity history = Robolectric.buildActivity(FitnessHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView trainings = (ListView) history.getSupportFragmentManager().findFragmentById(R.id.afh_training).getView();
        // One stored training gives two rows, and the training is read from the row at 1.
        assertEquals(2, trainings.getCount());
        View row = trainings.getAdapter().getView(1, null, trainings);
        // Calories appear with one decimal place; the time appears as hours:minutes:seconds, which
        // is under a minute here, so only the seconds are taken from the record.
        assertEquals(String.format(Locale.US, "%.1f", stored.getCalorie()),
                ((TextView) row.findViewById(R.id.rtr_calories)).getText().toString());
        assertEquals(String.format(Locale.US, "0:00:%02d", stored.getTotalTime()),
                ((TextView) row.findViewById(R.id.rtr_time)).getText().toString());
    }

    @Test
    public void eachDialogOfThePageGoesOnAfterThePhoneTurns() throws Exception {
        // All Bluetooth permissions are granted up front here, so the sensor button goes straight
        // to the scan screen with no question.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        sensor.advertise();
        openFitnessPage();
        shadowOf(app).clearStartedServices();

        // the settings, then the profile: age 40, maximum rate 180
        tap(R.id.pfb_setting);
        // Each turn comes while a dialog is open; finding it shown afterwards and clicking it
        // proves the dialog was restored and still works.
        turn();
        click(shown(FitnessSettingDialogFragment.class), R.id.dfs_profile);
        turn();
        FitnessProfileDialogFragment profile = shown(FitnessProfileDialogFragment.class);
        ((EditText) profile.getDialog().findViewById(R.id.dfpp_age)).setText("40");
        click(profile, R.id.dfpp_ok);
        assertEquals("180", text(R.id.pfhm_mhr));

        // the resting heart rate; Android closes the links with the activity, so the sensor again
        linkTheSensor(sensor);
        tap(R.id.pfhm_btn_start);
        turn();
        click(shown(FitnessActionDialogFragment.class), R.id.dfa_mesuare_rest_hr);
        turn();
        linkTheSensor(sensor);
        measureTheRestingRate(sensor);

        // a training: the level dialog, opened to start one, still starts it
        tap(R.id.pfhm_btn_start);
        click(shown(FitnessActionDialogFragment.class), R.id.dfa_start_training);
        turn();
        click(shown(FitnessLevelAndTModeDialogFragment.class), R.id.dfl_ok);
        // Only the start of the record service is checked; it is not run here.
        startedService(FitnessRecordService.class);
        assertEquals(activity.getString(R.string.stop_training), text(R.id.pfhm_btn_start));
    }
}
