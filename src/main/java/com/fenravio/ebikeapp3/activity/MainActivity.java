/*
 * Runs the main screen: a swipe pager of feature pages, plus the e-bike and heart-rate sensor BLE
 * connections and an RSSI-based anti-theft alarm. BLE callbacks come in as Otto bus events
 * (connection state, service discovery, RSSI). Their handlers write status into the BulletinBoard
 * singleton, and BulletinBoard observables report power-off, bike model and owner-name results
 * back through update. Averaged RSSI becomes a distance, and that distance drives the radar image,
 * vibration, siren and notification, the saved park location and the "forgot to turn off" toast.
 * The e-bike MAC address is saved to "prefs_interaction" on disconnect and destroy, and onStart
 * reads it back to start the closing-detect service for one auto-connect attempt. onCreate
 * registers the bus, receivers and BLE helpers, and onDestroy undoes them in the same order.
 */
package com.fenravio.ebikeapp3.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleCommSender;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.WrapBlueToothDevice;
import com.fenravio.ebikeapp3.ble.events.ReadRemoteRssiEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.EbikeGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.HRSensorGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.HeartRateServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.module.LaBestBleModuleConfig;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.bulletinboard.AddUserNameResultWrapper;
import com.fenravio.ebikeapp3.bulletinboard.BikeInfo;
import com.fenravio.ebikeapp3.bulletinboard.BikePowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.HRSensorBTStatus;
import com.fenravio.ebikeapp3.fragment.AlarmMyBikeFragment;
import com.fenravio.ebikeapp3.fragment.DashBoardFragment;
import com.fenravio.ebikeapp3.fragment.FitnessFragment;
import com.fenravio.ebikeapp3.fragment.InteractiveFragment;
import com.fenravio.ebikeapp3.fragment.MyJourneyFragment;
import com.fenravio.ebikeapp3.fragment.OnRequireBtConnectionListener;
import com.fenravio.ebikeapp3.fragment.PromotionEntryFragment;
import com.fenravio.ebikeapp3.fragment.SettingMenuFragment;
import com.fenravio.ebikeapp3.fragment.dialog.CancelOkDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.ConfirmDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.InputTextDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.OwnerNameInputDialog;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.fenravio.ebikeapp3.module.LanguageHelper;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.presenter.FitnessFragmentPresenter;
import com.fenravio.ebikeapp3.service.ClosingDetectService;
import com.fenravio.ebikeapp3.service.ClosingDetectServiceV21;
import com.fenravio.ebikeapp3.service.FitnessRecordService;
import com.fenravio.ebikeapp3.service.LeavingDetectService;
import com.fenravio.ebikeapp3.service.RecordLocationService;
import com.fenravio.ebikeapp3.service.RideDataRecordService;
import com.fenravio.ebikeapp3.service.RssiReadService;
import com.fenravio.ebikeapp3.service.TrainingModeService;
import com.squareup.otto.Subscribe;

import app.permission.PermissionHelper;
import app.protocol.PacketEncoder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

/**
 * The main page of this app
 */
public class MainActivity extends LocationActivity implements
        OnRequireBtConnectionListener,
        AlarmMyBikeFragment.AlarmMyBikeFragmentCallBacker,
        ViewPager.OnPageChangeListener,
        ConfirmDialogFragment.OnConfirmOkListener,
        CancelOkDialogFragment.CancelOkDialogCallbacker,
        InputTextDialogFragment.InputTextDialogCallbacker,
        SettingMenuFragment.SettingMenuCallbacker,
        YesNoDialogFragment.YesNoDialogCallbacker,
        FitnessFragmentPresenter.FitnessFragmentPresenterDelegated{

    public static final String TAG = "MainActivity";
    /**
     * Intent action handled in both onStart and onNewIntent: switch to the dashboard and connect,
     * as an e-bike, to the BluetoothDevice parcelable held in the NAME_FOUND_DEVICE extra.
     */
    public static final String ACTION_HAS_FOUND_EBIKE = "action_has_found_device";
    public static final String NAME_FOUND_DEVICE = "name_found_device";

    /**
     * The same id is used to post and to cancel, so cancelBikeHasBeenMovedNotifycation removes
     * exactly the notification that showBikeHasBeenMovedNotifycation posted.
     */
    private static final int NOTIFY_ID = 0;


    /**
     * Pager page indices. They are used by getItem, by setCurrentItem calls and by SPECIFY_PAGE
     * extras, and setPagePointerTo switches on the same numbers to pick the dot image.
     */
    public static final int POSITION_INTERACT = 0;
    public static final int POSITION_MY_JOURNEY = 1;
    public static final int POSITION_DASHBOARD = 2;
    public static final int POSITION_FITNESS = 3;
    public static final int POSITION_SETTING = 4;
    public static final int POSITION_PROMOTION_PAGE = 5;
    public static final int POSITION_TEST_PAGE=7;

    /**
     * Int extra naming a page index. When it is absent, getIntExtra returns -1 and
     * specifyPageIfNeed leaves the current page unchanged.
     */
    public static final String SPECIFY_PAGE = "specifypage";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Returned by getCount, so the pager offers positions 0 through 4.
     */
    public static final int NUM_ITEMS = 5;

    private ImageView pagePointer;

    /**
     * Request code given to the yes/no dialog that onOwnerNameButtonClick shows while offline;
     * onYes matches it to start a connection.
     */
    public static final int REQUEST_SET_OWNER_NAME_WHEN_OFFLINE = 3;

    /**
     * Running average of RSSI samples; onReadRemoteRssiEvent clears it and reseeds it on every
     * tenth event.
     */
    private Averager averager = new Averager();
    /**
     * Counts RSSI events for the whole life of the activity and is never reset; only its remainder
     * modulo 10 is used.
     */
    private int avgClearCount = 0;

    /**
     * Limits the "bike moved" notification to one post per out-of-range stretch; the alarm-off
     * branch clears it so a later stretch can post again.
     */
    private boolean hasNotifyShown=false;

    /**
     * Latest computed distance. onAlarmFragmentReady uses it to redraw the radar without waiting
     * for the next RSSI event.
     */
    private double mDistance = 0;

    private AlarmMyBikeFragment mAlertMyBikeFragment=new AlarmMyBikeFragment();
    /**
     * This field, the dashboard field and the fitness field are handed out by getItem. The
     * activity keeps the references so it can call resetDashboard and stopTraining on the same
     * instances.
     */
    private InteractiveFragment mInteractFragment=new InteractiveFragment();
    private DashBoardFragment mDashboardFragment=new DashBoardFragment();
    private FitnessFragment mFitnessFragment=new FitnessFragment();

    /**
     * Reassigned on every comm-service discovery event, even when the service was not found.
     * storeBtMacAddressIfItsEbike reads it to confirm the device exposes the module service.
     */
    private BluetoothGatt mEbikeGatt;
    private BluetoothGatt mHRGatt;

    /**
     * Set by the alarm switch in onOnOffButtonClick. While false, RSSI events still update
     * distance and location but never touch the radar or the alarm.
     */
    private boolean mIsAlarmEnable=false;
    /**
     * Last location fix taken while the distance was below 9. storeParkLocation writes it to
     * preferences on pause and on bike power-off.
     */
    private Location mNearBikeLocation;

    private boolean hasLeavingNotifyShown = false;

    /**
     * Reads the saved language and country; onResume applies them each time before the activity is
     * shown again.
     */
    private LanguageHelper mLanguageHelper=new LanguageHelper(this);

    private String mDeviceName;

    /**
     * bluetooth state for detect 'bluetooth is disable' from user
     */
    private final BroadcastReceiver bStateReceiver = new BroadcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy. Only STATE_OFF acts, running the
        // same teardown as a user disconnect. A missing EXTRA_STATE yields -1, which matches no
        // case.
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothDisabled();
                        break;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below are ordered: views first, so later receivers and callbacks can use
        // mViewPager, then the bus and BLE helpers, then receivers, and the siren last.
        super.onCreate(savedInstanceState);

        initView();

        /** keep the screen on when usering use this App */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // From here until unregister in onDestroy, every @Subscribe method in this class receives
        // bus events.
        BleEventBus.getInstance().register(this);
        BleCommunication.getInstance(); // create the singleton instance

        // The receiver and the power-off detector are registered here and unregistered in
        // onDestroy. The detector's polling starts at once, so BikePowerStatus can change before
        // any page is shown.
        BleCommunication.getInstance().getBleCommReceiver().register();
        BleCommunication.getInstance().getBleCommBikePowerOffDetecter().register();
        BleCommunication.getInstance().getBleCommBikePowerOffDetecter().startToDetectBikePowerStatus();

        // Resets the shared BulletinBoard state so this activity instance starts from a fresh
        // board; later getInstance calls return the new board.
        BulletinBoard.clearInstance();

        disableAlarm();

        /** stop service for once there enter this activity */
        stopService(new Intent(this, LeavingDetectService.class));

        // Local (in-process) broadcast. It is paired with the unregister in onDestroy, and
        // mReceiver reacts to it by showing the dashboard.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_ON_CLOSING));

        // System-wide Bluetooth adapter state broadcast, so turning Bluetooth off in the system
        // settings also tears down the e-bike link.
        registerReceiver(bStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        initSiren();

    }

    private void initView() {
        setContentView(R.layout.activity_main);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Routes page changes to onPageSelected, which moves the dot indicator and cancels a
        // pending owner-name request.
        mViewPager.setOnPageChangeListener(this);

        pagePointer = (ImageView) findViewById(R.id.am_page_pointer);
    }

    /**
     * Builds the looping siren on the default alarm ringtone and the alarm audio stream. It is not
     * prepared here; alarmTheVibratorAndNotyfyIfOut calls prepare before every start. If setup
     * throws, the exception is only printed, and the later prepare fails inside that method's
     * catch, so no sound plays.
     */
    private void initSiren() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        mSirenPlayer = new MediaPlayer();
        try{
            mSirenPlayer.setDataSource(this, alert);
            mSirenPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mSirenPlayer.setLooping(true);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MAC address is stored before the connections are closed below, while mEbikeGatt and
        // the wrapped device are still held.
        if(isEbikeConnected()) {
            storeBtMacAddressIfItsEbike(
                    mEbikeGatt,
                    BleEventAdapter.getInstance().getWrapBlueToothDevice()
            );
        }
        // Stops the background services this screen started or that record ride data, so none
        // outlive the activity.
        stopClosingDetectService();
        disableAlarm();
        FitnessRecordService.stop(this);
        RecordLocationService.stopMe(this);
        RideDataRecordService.stopService(this);
        TrainingModeService.stop(this);

        /** close all communications */
        BleCommunication.getInstance().getBleCommSender().stopSending();
        // Closes both GATT links. The receiver and the power-off detector are then torn down in
        // the reverse of their setup in onCreate.
        BleEventAdapter.getInstance().closeAllConnection(this);
        BleCommunication.getInstance().getBleCommReceiver().unregister();
        BleCommunication.getInstance().getBleCommBikePowerOffDetecter().unregister();
        BleCommunication.getInstance().getBleCommBikePowerOffDetecter().stopDetecting();

        BleEventBus.getInstance().unregister(this);
        unregisterReceiver(bStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Released last, after disableAlarm above has stopped any playback; the player can't be
        // used again after this call.
        mSirenPlayer.release();
    }

    /** to get 'close to bike' event, tell vewpager show the specify page */
    private BroadcastReceiver mReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for ACTION_ON_CLOSING, so every delivered intent
            // passes this check. The page change is posted to the UI thread.
            if(intent.getAction().equals(ACTION_ON_CLOSING)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(POSITION_DASHBOARD);
                    }
                });
            }
        }
    };

    @Override
    public void onStart() {
        // Runs each time the activity returns to the foreground. It first requests notification
        // permission on Android 13 and later. The Bluetooth check then passes false, so a missing
        // permission skips auto-connect silently with no dialog.
        super.onStart();
        /** from Android 13, posting notifications requires a runtime permission */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The answer arrives in onRequestPermissionsResult under
            // REQUEST_PERMISSION_NOTIFICATION (13), which only warns on denial.
            if(PermissionHelper.checkPermission(this, POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{POST_NOTIFICATIONS}, REQUEST_PERMISSION_NOTIFICATION);
            }
        }

        /** make sure that bluetooth permission has been granted */
        checkBtPermissionThen(() -> tryToAutoConnect(), false);

        // While recording, the record screen is brought forward and the intent's page and
        // found-device handling is skipped for this start.
        if (isRecording()) {
            /** while recording, the record status page will show up when user enter the app */
            Intent i=new Intent(this,RecordActivity.class);
            i.setAction(RecordActivity.ACTION_RESUME_RECORD);
            startActivity(i);
        } else {
            specifyPageIfNeed(getIntent());
            /** handle the intent sent when an ebike has been found */
            Intent intent=getIntent();
            // Launch intents may carry no action, so null is checked before equals.
            if(intent.getAction()!=null && intent.getAction().equals(ACTION_HAS_FOUND_EBIKE)){
                doActionHasFoundDevice(intent);
            }
        }
    }

    /**
     * Auto-connect starts at most once per activity instance. onStop stops the detect service, and
     * because the flag stays true, later onStart calls do not start it again.
     */
    private void tryToAutoConnect() {
        if (!isEbikeConnected() && !hasTryedAutoConnect) {
            /** it will only try to auto connect once there enter this activity */
            startClosingDetectService();
            hasTryedAutoConnect = true;
        }
    }

    /** show the page given by the intent, if any */
    private void specifyPageIfNeed(Intent intent) {
        // Example: an extra of 2 (POSITION_DASHBOARD) shows the dashboard; without the extra the
        // value is -1 and nothing changes.
        int page = intent.getIntExtra(SPECIFY_PAGE, -1);
        if (page != -1) {
            mViewPager.setCurrentItem(page);
        }
    }

    /**
     * One "forgot to turn off" toast per far-away stretch. A reading below 12 or an e-bike
     * disconnect clears it.
     */
    private boolean hasBeenshownForgotOffToast=false;
    /**
     * Lets onPowerOff show the park toast once per connection; the disconnect handler clears it.
     */
    private boolean hasBeenshownLeavingNotify=false;

    /**
     * Keeps the close-to-bike screen to one showing per activity instance, whether the
     * found-device intent or service discovery asks first.
     */
    private boolean closeNotifyHasShown=false;

    @Override
    public void onCheckedLocationPermission() {
        super.onCheckedLocationPermission();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent intent = " + intent);
        // The page and the action are handled here directly because getIntent() still returns the
        // launching intent. A null action is ignored.
        specifyPageIfNeed(intent);
        String action = intent.getAction();
        if(action == null) return;
        if(action.equals(ACTION_HAS_FOUND_EBIKE)){
            doActionHasFoundDevice(intent);
        }
    }

    /**
     * Set by tryToAutoConnect and never cleared; see that method.
     */
    private boolean hasTryedAutoConnect = false;

    /** connect to the device found in the intent */
    private void doActionHasFoundDevice(Intent intent) {

        // The dashboard is shown first so the user sees the connection progress on that page.
        mViewPager.setCurrentItem(POSITION_DASHBOARD);
        BluetoothDevice device = intent.getParcelableExtra(NAME_FOUND_DEVICE);
        Log.d(TAG, " doActionHasFoundDevice device = " + device);
        // Connects as an e-bike whatever device the extra holds; the discovery and state events
        // later update BulletinBoard.
        BleCommHelper.connectToDevice(this, device, BleCommHelper.DEVICE_TYPE.EBIKE);
        showClosingNotifyIfHasNotShown();
    }

    /**
     * show the 'close to bike' page only once
     */
    private void showClosingNotifyIfHasNotShown() {
        // Also called from onEbikeCommServiceDiscoveredEvent, so whichever path comes first shows
        // the screen and the other does nothing.
        if (!closeNotifyHasShown) {
            startActivity(new Intent(this, CloseToBikeActivity.class));
            closeNotifyHasShown = true;
        }
    }

    private void showBoundedDevicesList() {
        // Uses the heart-rate request code, so the picked device is connected as a heart-rate
        // sensor in onActivityResult.
        startActivityForResult(new Intent(this, DeviceScanActivity.class), REQUEST_HEART_RATE_BLE_BT_CONNECTION);
    }

    /**
     * When user turn off bluetooth, this method will trigger
     */
    private void onBluetoothDisabled() {
        Log.d(TAG,"onBluetoothDisabled");
        // The system Bluetooth switch takes the same path as confirming the disconnect dialog.
        onCloseEbikeConnection();
    }

    @Override
    public void onResume() {
        // The saved locale is applied before super.onResume so the resumed views use it.
        String lang = mLanguageHelper.loadLanguage();
        String country = mLanguageHelper.loadCountry();
        Locale myLocale = new Locale(lang, country);
        mLanguageHelper.changeLang(myLocale);

        super.onResume();
        // RSSI reads run only between onResume and onPause, so distance updates, the alarm and
        // park-location capture happen only while this screen is in the foreground.
        RssiReadService.startService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopClosingDetectService();
    }

    @Override
    public void onPause() {
        super.onPause();



        // Saves the last near-bike fix on every pause. When none has been seen, storeParkLocation
        // writes nothing and the previously stored value stays.
        storeParkLocation(mNearBikeLocation);
        RssiReadService.stopService(this);
    }

    /**
     * Written by updateRadarImageAndCheckIsOut and read later inside a posted Runnable, so the
     * radar shows whatever value the field holds when that Runnable runs.
     */
    private int mAlarmImageResId=0;

/** Listen to the result of permission requests */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
            case REQUEST_PERMISSION_BLUETOOTH:
            case REQUEST_PERMISSION_NOTIFICATION:
                // An interrupted request yields an empty grantResults array and shows nothing.
                // Only the first result is checked: for a {SCAN, CONNECT} request where SCAN is
                // denied, the "function limited" dialog appears.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.permission_function_limited);
                    builder.setMessage(R.string.permission_not_granted);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    /**
     * Let the user know the permission about Bluetooth.
     */
    private void checkBtPermissionThen(final Callback callback, boolean autoRequestWhenNotGranted) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            if (PermissionHelper.checkPermission(this, BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.checkPermission(this, BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                if (!autoRequestWhenNotGranted) {
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_bluetooth_require_dialog_title);
                builder.setMessage(R.string.permission_bluetooth_require_dialog_text);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing by OK or by back both fire this listener, so the system
                        // prompt always follows the explanation.
                        requestPermissions(new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT},
                                REQUEST_PERMISSION_BLUETOOTH);
                    }
                });
                builder.show();
                return;
            }
        }else{
            // Both checks must fail to block. Example: coarse granted and fine denied passes and
            // runs the callback.
            if (PermissionHelper.checkPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!autoRequestWhenNotGranted) {
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_location_require_title);
                builder.setMessage(R.string.permission_location_require_msg);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        requestPermissions(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION_PERMISSION);
                    }
                });

                builder.show();
                return;
            }
        }
        callback.onComplete();
    }

    /** doConnect with the type and action */
    private void doConnect(int requestBluetoothConnection, String action) {
        BleCommHelper.launchToScanDevices(MainActivity.this, requestBluetoothConnection, action);
        stopClosingDetectService();
    }

    private void sendLightTo1Cmd() {
        BleCommunication.getInstance().getBleCommSender().sendCommand(BleCommSender.WHAT_LIGHT, 1);
    }

    /** start device detecting */
    private void startClosingDetectService() {
        // Not started while finishing. The address is the one storeBtMacAddress saved under
        // key_bt_device; a value shorter than two characters, as when nothing was saved, only logs
        // and skips the start.
        if (!isFinishing()) {
            SharedPreferences sp = getSharedPreferences("prefs_interaction", MODE_PRIVATE);
            String address = sp.getString("key_bt_device", "");
            if (address.length() > 1) {
                Log.d(TAG, "startClosingDetectService address = " + address);
                ClosingDetectServiceV21.startMe(this, address);
            }else{
                Log.d(TAG, "auto connect fail address = " + address);
            }
        }
    }

    /** stop device detecting */
    private void stopClosingDetectService() {
        // Stops both detector variants, though this class starts only the V21 one.
        stopService(new Intent(MainActivity.this, ClosingDetectService.class));
        stopService(new Intent(MainActivity.this, ClosingDetectServiceV21.class));
    }

    @Override
    public void onRequireEbikeConnect() {
        onRequireConnect();
    }

    @Override
    public void onRequireEbikeDisconnect() {
        onRequireDisconnect();
    }

    @Override
    public void onRequireHeartRateSensorConnect() {
        // Same permission gate as the e-bike path, with the heart-rate request code and action, so
        // the scan result connects a heart-rate sensor.
        checkBtPermissionThen(() -> doConnect(REQUEST_HEART_RATE_BLE_BT_CONNECTION, BleCommHelper.ACTION_LINK_TO_HR), true);
    }

    @Override
    public void onRequireHeartRateSensorDisconnect() {
        // Shows a confirmation only; the link is closed in onOkButtonClick(int) under
        // DIALOG_HR_SENSOR_DISCONNECT.
        CancelOkDialogFragment.createCancelOkDialog(DIALOG_HR_SENSOR_DISCONNECT,
                getString(R.string.dialog_disconnect_to_hr_sensor))
                .show(getSupportFragmentManager(), "DisconnectDialog");
    }

    @Override
    public void onRequireConnect() {
        checkBtPermissionThen(() -> doConnect(REQUEST_EBIKE_BLE_BT_CONNECTION, BleCommHelper.ACTION_LINK_TO_EBIKE), true);
    }

    @Override
    public void onRequireDisconnect() {
        Log.d(TAG, "onRequireDisconnect");

        // The e-bike link is closed only when OK is pressed, and the press is routed to
        // onOkButtonClick(int) under DIALOG_EBIKE_DISCONNECT.
        CancelOkDialogFragment.createCancelOkDialog(DIALOG_EBIKE_DISCONNECT,
                getString(R.string.dialog_disconnect_to_ebike))
                .show(getSupportFragmentManager(), "DisconnectDialog");
    }

    private void showConnectedToast() {
        // Called from a bus handler, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,
                        getString(R.string.ble_connected), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan returns here and leaves every status unchanged.
        if (resultCode != RESULT_OK) return;

        BleCommHelper.DEVICE_TYPE deviceType;

        switch (requestCode) {
            case REQUEST_EBIKE_BLE_BT_CONNECTION:
                Log.d(TAG, "REQUEST_EBIKE_BLE_BT_CONNECTION");
                // Only the e-bike path marks CONNECTING before connecting; the heart-rate status
                // is set later by its GATT state event.
                BulletinBoard.getInstance().getEbikeBTStatus().setCondition(
                        EbikeBTStatus.Condition.CONNECTING);
                deviceType = BleCommHelper.DEVICE_TYPE.EBIKE;
                break;
            case REQUEST_HEART_RATE_BLE_BT_CONNECTION:
                Log.d(TAG, "onActivityResult REQUEST_HEART_RATE_BLE_BT_CONNECTION");
                deviceType = BleCommHelper.DEVICE_TYPE.HEART_RATE_SENSOR;
                break;
            default:
                return;
        }
        // data carries the device chosen in the scan activity, and deviceType decides which
        // connection flow BleCommHelper starts.
        BleCommHelper.connectToDevice(this, data, deviceType);
    }

    @Subscribe public void onEbikeCommServiceDiscoveredEvent(EbikeCommServiceDiscoveredEvent event) {
        // Kept even when the comm service is missing, so storeBtMacAddressIfItsEbike can later
        // check the gatt and return false.
        mEbikeGatt = event.getmGatt();
        if (event.hasFindCommService()) {
            Log.d(TAG, "onEbikeCommServiceDiscoveredEvent has find comm service");
            BulletinBoard.getInstance().getEbikeBTStatus().setCondition(
                    EbikeBTStatus.Condition.SERVICE_DISCOVERED);
            // The GATT is bound to the communication layer before repeated sending starts, since
            // the sender writes through that setup.
            BleCommunication.getInstance().setupBleGattCommunication(event.getmGatt());
            BleCommunication.getInstance().getBleCommSender().startToSendRepeatedlyIfServiceDiscovered();
            showConnectedToast();
            mAlertMyBikeFragment.setSwitchButtonVisiable(true);
            // An owner-name request made while offline (onYes) is fulfilled here once the link is
            // usable. Swiping to another page cancels it.
            if(mHasBeenRequestToSetOwnerName &&
                    BulletinBoard.getInstance().getEbikeBTStatus().getCondition()==
                           EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
                showSetOwnerNameDialog();
            }
            showClosingNotifyIfHasNotShown();
            BleCommunication.getInstance().getBleCommSender().sendQueryBikeModelAndInfoCommand();
            BleCommunication.getInstance().getBleCommSender().sendQueryBikeModelAndInfoCommand();

            BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(
                    PacketEncoder.encodeTuneInitRequest()
            );
            BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(
                    PacketEncoder.encodeTuneInitRequest()
            );
        }else{
            Log.e(TAG, "onEbikeCommServiceDiscoveredEvent has not find comm service");
            // A device without the comm service is disconnected at once; its state event then
            // resets the status and dashboard.
            BleEventAdapter.getInstance().closeEbikeConnection(this);
        }
    }

    @Subscribe public void onHeartRateServiceDiscoveredEvent(HeartRateServiceDiscoveredEvent event) {
        Log.d(TAG, "onHeartRateServiceDiscoveredEvent");
        if (event.hasFindHeartRateService()) {
            mHRGatt = event.getmGatt();
            // Turns on notifications for the heart-rate data characteristic inside the service
            // whose UUID BleHeartRateSensorUtil supplies. Readings then arrive without polling.
            BleCommunication.getInstance().setCharacteristicNotification(event.getmGatt(),
                    UUID.fromString(BleHeartRateSensorUtil.getServiceUUIDString()),
                    UUID.fromString(BleHeartRateSensorUtil.getDataUUIDString()),
                    true);
            BulletinBoard.getInstance().getHRSensorBTStatus().setCondition(
                    HRSensorBTStatus.Condition.SERVICE_DISCOVERED);
        }else{
            Log.e(TAG, "onHeartRateServiceDiscoveredEvent has not find heart rate service");
            BleEventAdapter.getInstance().closeHeartRateConnection(this);
        }
    }

    @Subscribe public void onHRSensorGattConnectionStateChangedEvent(
            HRSensorGattConnectionStateChangedEvent event) {
        Log.d(TAG, "onHRSensorGattConnectionStateChangedEvent " + event.toString());

        HRSensorBTStatus hrSensorBTStatus=BulletinBoard.getInstance().getHRSensorBTStatus();
        // Only three states are mapped; any other state, such as STATE_DISCONNECTING, leaves the
        // previous condition in place.
        switch (event.getmNewState()) {
            case BluetoothProfile.STATE_CONNECTED:
                hrSensorBTStatus.setCondition(HRSensorBTStatus.Condition.CONNECTED);
                break;
            case BluetoothProfile.STATE_CONNECTING:
                hrSensorBTStatus.setCondition(HRSensorBTStatus.Condition.CONNECTING);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                hrSensorBTStatus.setCondition(HRSensorBTStatus.Condition.DISCONNECT);

                break;
        }
    }

    /** when ebike is disconnect, it will save the bluetooth's MacAddress, so that the activity can do the auto connect */
    @Subscribe public void onEbikeGattConnectionStateChangedEvent(EbikeGattConnectionStateChangedEvent event) {
        Log.d(TAG, "onEbikeGattConnectionStateChangedEvent " + event.toString());

        switch (event.getmNewState()) {
            case BluetoothProfile.STATE_CONNECTED:
                Log.d(TAG, "STATE_CONNECTED");

                BulletinBoard.getInstance().getEbikeBTStatus().setCondition(EbikeBTStatus.Condition.CONNECTED);
                // Once connected, the leaving detector is no longer needed and is stopped.
                stopService(new Intent(this, LeavingDetectService.class));
                break;
            case BluetoothProfile.STATE_CONNECTING:
                Log.d(TAG, "STATE_CONNECTING");
                BulletinBoard.getInstance().getEbikeBTStatus().setCondition(EbikeBTStatus.Condition.CONNECTING);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                Log.d(TAG,"STATE_DISCONNECTED");

                // The address is saved before the status changes, so the next onStart can
                // auto-connect. The log shows whether storeBtMacAddressIfItsEbike returned true.
                Log.d(TAG, ( storeBtMacAddressIfItsEbike(
                        mEbikeGatt,
                        BleEventAdapter.getInstance().getWrapBlueToothDevice()))?
                            "store Bt Mac Address success":"store Bt Mac Address fail");

                BulletinBoard.getInstance().getEbikeBTStatus().setCondition(EbikeBTStatus.Condition.DISCONNECT);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.ble_disconnected),
                                Toast.LENGTH_LONG).show();
                        // The alarm fragment is changed only while visible. If the bike was last
                        // out of range, the alarm switch stays visible; otherwise the switch and
                        // radar are hidden.
                        if(mAlertMyBikeFragment.isVisible()) {
                            if (!isOut) {
                                mAlertMyBikeFragment.setSwitchButtonVisiable(false);
                                mAlertMyBikeFragment.disableRadarImage();
                            } else {
                                mAlertMyBikeFragment.setSwitchButtonVisiable(true);
                            }
                        }
                    }
                });
                // Stops the repeated sender and clears the one-shot toast flags, the dashboard and
                // the bike info, so a reconnection starts clean.
                BleCommunication.getInstance().getBleCommSender().stopSending();
                hasBeenshownForgotOffToast = false;
                hasBeenshownLeavingNotify = false;
                resetDashboardMeter();
                BulletinBoard.getInstance().resetBikeInfo();
                break;
            default:
                Log.d(TAG, event.toString());
                break;
        }
    }

    /**
     * Marks DISCONNECT at once rather than waiting for the GATT state event; that event, when it
     * comes, runs the rest of the disconnect handling.
     */
    private void onCloseEbikeConnection() {
        BleEventAdapter.getInstance().closeEbikeConnection(this);
        BulletinBoard.getInstance().getEbikeBTStatus().setCondition(EbikeBTStatus.Condition.DISCONNECT);
        resetDashboardMeter();
    }

    private void onCloseHeartRateSensorConnection() {
        BleEventAdapter.getInstance().closeHeartRateConnection(this);
        if (mFitnessFragment != null) {
            // Any running training stops with the sensor, and the heart rate shown is zeroed.
            mFitnessFragment.stopTraining();
        }
        resetFitnessBoard();
    }

    /**
     * Called from update when BikePowerStatus turns OFF. It saves the near-bike location and shows
     * the park toast once per connection.
     */
    private void onPowerOff() {
        storeParkLocation(mNearBikeLocation);

        if (!hasBeenshownLeavingNotify) {
            showLeavingNotifyBrief();
        }
    }

    /**
     * Written as "latitude longitude time" separated by spaces, with time in milliseconds from
     * Location.getTime. Example: 10.5, 20.25 and 1000 give "10.5 20.25 1000". commit writes
     * synchronously; with a null location nothing is put.
     */
    private void storeParkLocation(Location nearBikeLocation) {
        SharedPreferences.Editor sp = getSharedPreferences("prefs_interaction", MODE_PRIVATE).edit();
        if (nearBikeLocation != null) {
            String loc = nearBikeLocation.getLatitude()
                    + " " + nearBikeLocation.getLongitude()
                    +" "+nearBikeLocation.getTime();
            sp.putString("key_park_location", loc);
            Log.d(TAG, "put near location = " + nearBikeLocation.getLatitude()
                    + " " + nearBikeLocation.getLongitude()
                    +" "+nearBikeLocation.getTime());
        }
        sp.commit();
    }

    @Override
    public void update(Observable observable, Object object){
        if (observable instanceof BikePowerStatus) {
            if (((BikePowerStatus) observable).getPowerStatus() == BikePowerStatus.PowerStatus.OFF) {
                onPowerOff();
            }
        }else if(observable instanceof BikeInfo){
            BikeInfo info = (BikeInfo) observable;
            // isTRB1 models get a warning toast, shown only while the comm service is discovered;
            // other models are only logged.
            if (info.isTRB1()) {
                showModelNotSupportWarningIfConnected(R.string.mtb_bike_type_warning);
            } else {
                Log.d(TAG, "model = " + info.getModelName());
            }
        }else if(observable instanceof AddUserNameResultWrapper){
            AddUserNameResultWrapper resultWrapper = (AddUserNameResultWrapper) observable;
            onOwnerNameSetDone(resultWrapper.getResult().isSuccess());
        }
    }

    @Override
    public void addObserver() {
        BulletinBoard.getInstance().getBikePowerStatus().addObserver(this);
        BulletinBoard.getInstance().getBikeInfo().addObserver(this);
        BulletinBoard.getInstance().getAddUserNameResultWrapper().addObserver(this);
    }

    @Override
    public void removeObserver() {
        BulletinBoard.getInstance().getBikePowerStatus().deleteObserver(this);
        BulletinBoard.getInstance().getBikeInfo().deleteObserver(this);
        BulletinBoard.getInstance().getAddUserNameResultWrapper().deleteObserver(this);
    }

    private void onOwnerNameSetDone(boolean isSuccess) {

        // Clears the pending request first, so a later reconnection doesn't reopen the name
        // dialog.
        mHasBeenRequestToSetOwnerName = false;

        runOnUiThread(isSuccess? new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, getString(R.string.set_name_success), Toast.LENGTH_SHORT).show();
            }
        }: new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, getString(R.string.set_name_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetFitnessBoard() {
        // Zeroes the shared heart-rate value, so observers stop showing the last reading.
        BulletinBoard.getInstance().getHeartRate().setHeartRate(0);
    }

    private void resetDashboardMeter() {
        Log.d(TAG, "resetDashboardMeter");
        // Clears the shared dashboard values first, then the fragment's own display.
        BulletinBoard.getInstance().clearDashboard();
        mDashboardFragment.resetDashboard();
    }

    private void showModelNotSupportWarningIfConnected(final int res) {
        // Returns without a toast unless the e-bike comm service is discovered.
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() !=
                EbikeBTStatus.Condition.SERVICE_DISCOVERED) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, res, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to any page also drops a pending owner-name request, so the dialog doesn't pop
        // up later on an unrelated page.
        setPagePointerTo(position);
        /** if user swipe to other page, a call for disable the need of setting bulletin board owner name. */
        mHasBeenRequestToSetOwnerName=false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /** show dot image below while swiping to other fragments */
    private void setPagePointerTo(final int pos) {
        // Posted to the view's queue, so the change runs on the UI thread. Positions 0 to 4 map to
        // the five-dot images; any other value leaves the image as it is.
        pagePointer.post(new Runnable() {
            @Override
            public void run() {
                switch (pos) {
                    case 0:
                        pagePointer.setImageResource(R.drawable.indicate_page_5_1);
                        break;
                    case 1:
                        pagePointer.setImageResource(R.drawable.indicate_page_5_2);
                        break;
                    case 2:
                        pagePointer.setImageResource(R.drawable.indicate_page_5_3);
                        break;
                    case 3:
                        pagePointer.setImageResource(R.drawable.indicate_page_5_4);
                        break;
                    case 4:
                        pagePointer.setImageResource(R.drawable.indicate_page_5_5);
                        break;
                    case 5:
                        pagePointer.setImageResource(R.drawable.indicate_page_6);
                        break;
                    case 6:
                        pagePointer.setImageResource(R.drawable.indicate_page_7);
                        break;
                    case 7:
                        break;
                }
            }
        });
    }

    @Override
    public void onOnOffButtonClick(boolean isChecked) {
        // Turning the switch off stops the alarm at once. Turning it on waits for the next RSSI
        // event to evaluate the distance.
        mIsAlarmEnable = isChecked;
        if (!isChecked) {
            alarmTheVibratorAndNotyfyIfOut(false);
        }
    }

    @Override
    public void onAlarmFragmentReady() {
        // isOut holds the result of the last RSSI check; here the radar is redrawn from mDistance,
        // and the method's return value is not stored.
        if (mIsAlarmEnable && isOut) {
            /** result image : mAlertMyBikeFragment.setRadarImage(mAlarmImageResId) */
            updateRadarImageAndCheckIsOut(mDistance);
            alarmTheVibratorAndNotyfyIfOut(isOut);
        }
    }

    public static final int REQUEST_EDIT_PROFILE = 5;
    /**
     * Permission request codes matched in onRequestPermissionsResult, next to
     * REQUEST_LOCATION_PERMISSION (11).
     */
    public static final int REQUEST_PERMISSION_BLUETOOTH = 12;
    public static final int REQUEST_PERMISSION_NOTIFICATION = 13;

    @Override
    public void onLanguageButtonClick() {
        startActivity(new Intent(MainActivity.this, SettingLanguageActivity.class));
    }

    @Override
    public void onUnitButtonClick() {
        startActivity(new Intent(MainActivity.this, SettingUnitActivity.class));
    }

    @Override
    public void onOkButtonClick(int requestCode) {
        if (requestCode == DIALOG_EBIKE_DISCONNECT) {
            onCloseEbikeConnection();
        } else if (requestCode == DIALOG_HR_SENSOR_DISCONNECT) {
            onCloseHeartRateSensorConnection();
        }
    }

    @Override
    public void onCancelButtonClick(int requestCode) {
    }

    @Override
    public void onOkButtonClick(int requestCode, String input) {
        if (requestCode == DIALOG_SET_BIKE_OWNER_NAME) {
            // The name is sent only while the comm service is discovered; otherwise the typed
            // input is dropped without notice.
            if(BulletinBoard.getInstance().getEbikeBTStatus().getCondition() ==
                    EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
                BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(PacketEncoder.encodeUserName(input));
            }
        }
    }

    @Override
    public void onOwnerNameButtonClick() {
        // When connected, the name dialog opens now. Otherwise a yes/no dialog offers to connect
        // first, answered in onYes.
        if(BulletinBoard.getInstance().getEbikeBTStatus().getCondition() ==
                EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
            showSetOwnerNameDialog();
        }else{
            YesNoDialogFragment.createInstance(
                    getString(R.string.dialog_bt_connected_require_before_set_owner_name),
                    REQUEST_SET_OWNER_NAME_WHEN_OFFLINE).show(
                            getSupportFragmentManager(),
                            "dialog_set_owner_name_while_disconenct"
            );
        }
    }

    @Override
    public void onYes(int requestCode) {
        if (requestCode == REQUEST_SET_OWNER_NAME_WHEN_OFFLINE) {
            // Connecting is asynchronous, so the flag makes onEbikeCommServiceDiscoveredEvent open
            // the name dialog once the service is found.
            onRequireConnect();
            mHasBeenRequestToSetOwnerName=true;
        }
    }

    @Override
    public void onNo(int requestCode) {

    }

    private boolean mHasBeenRequestToSetOwnerName=false;

    /**
     * Prefills the dialog from this activity's own preference file (getPreferences), which is a
     * separate file from "prefs_interaction".
     */
    private void showSetOwnerNameDialog() {
        SharedPreferences sharePerference=getPreferences(MODE_PRIVATE);
        String ownerName = sharePerference.getString(KEY_OWNER_NAME, "");
            OwnerNameInputDialog.createInputTextDialogFragment(
                    DIALOG_SET_BIKE_OWNER_NAME,
                    getString(R.string.dialog_set_owner_name),
                    ownerName,
                    getString(R.string.subtitle)
            ).show(getSupportFragmentManager(), "dialog_set_bike_owner_name");
    }

    /**
     * Some values repeat across groups (1 and 2 each appear twice). They do not clash because each
     * group is matched in a different callback: onOkButtonClick, onActivityResult or onConfirmOk.
     */
    public static final int DIALOG_EBIKE_DISCONNECT = 0;
    public static final int REQUEST_CONNECT_TO_EBIKE_CONFROM = 1;
    public static final int REQUEST_EBIKE_BLE_BT_CONNECTION = 2;

    public static final int DIALOG_SET_BIKE_OWNER_NAME = 1;
    public static final int DIALOG_HR_SENSOR_DISCONNECT = 2;

    public static final int REQUEST_HEART_RATE_BLE_BT_CONNECTION = 4;
    public static final int REQUEST_LOCATION_PERMISSION = 11;

    @Override
    public void onConfirmOk(int requestCode, Parcelable bundle) {
        if (requestCode == REQUEST_CONNECT_TO_EBIKE_CONFROM) {
            Log.d(TAG, "REQUEST_CONNECT_TO_EBIKE_CONFROM");
            checkBtPermissionThen(new Callback() {
                @Override
                public void onComplete() {
                    BleCommHelper.launchToScanDevices(MainActivity.this, REQUEST_EBIKE_BLE_BT_CONNECTION, BleCommHelper.ACTION_LINK_TO_EBIKE);
                }
            }, true);
        }
    }

    private MediaPlayer mSirenPlayer;
    private Vibrator mVibrator;
    private boolean isVibrating;

    /**
     * Pattern for Vibrator.vibrate: wait 0 ms, vibrate 100 ms, pause 1000 ms. Repeat index 0 loops
     * it from the start until cancel.
     */
    private long[] mPattern = { 0, 100, 1000};

    /**
     * Each effect starts only once per out-of-range stretch: the notification is guarded by
     * hasNotifyShown, vibration by isVibrating and the siren by isPlaying. The false branch undoes
     * all three. Any exception, such as a failing prepare, is printed, and the effects not yet
     * started are skipped.
     */
    private void alarmTheVibratorAndNotyfyIfOut(boolean isOut){
        try {
            if (isOut) {
                if (!hasNotifyShown) {
                    showBikeHasBeenMovedNotifycation();
                    hasNotifyShown = true;
                }

                if (!isVibrating) {
                    mVibrator.vibrate(mPattern, 0);
                    isVibrating = true;
                }
                if (!mSirenPlayer.isPlaying()) {
                    // prepare is needed before every start, both after setDataSource and after a
                    // stop, and the looping set in initSiren keeps the siren on until stop.
                    mSirenPlayer.prepare();
                    mSirenPlayer.start();
                }
            } else {
                cancelBikeHasBeenMovedNotifycation();
                hasNotifyShown = false;
                if (mVibrator != null) {
                    mVibrator.cancel();
                    isVibrating=false;
                }
                // This is null on the first call, because onCreate runs disableAlarm before
                // initSiren creates the player. Only a playing siren is stopped: stop() on a
                // player never prepared puts it in its error state, where prepare fails.
                if (mSirenPlayer != null && mSirenPlayer.isPlaying()) {
                    mSirenPlayer.stop();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** show the alarm notification */
    private void showBikeHasBeenMovedNotifycation() {
        // The notification carries a small icon and a title only, and is posted under NOTIFY_ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_directions_bike_white_24dp);
        builder.setContentTitle(getString(R.string.alarm_notify_title));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    private void cancelBikeHasBeenMovedNotifycation() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
    }

    private void disableAlarm() {

        // Clears the radar image, then stops the sound, vibration and notification through the
        // alarm-off path.
        if (mAlertMyBikeFragment != null){
            mAlertMyBikeFragment.disableRadarImage();
        }
        alarmTheVibratorAndNotyfyIfOut(false);
    }

    /**
     * Full-screen variant of showLeavingNotifyBrief; it sets the same two flags.
     */
    private void showLeavingNotify() {
        hasLeavingNotifyShown = true;

        startActivity(new Intent(this, LeaveTheBikeActivity.class));
        hasBeenshownLeavingNotify = true;
    }

    /**
     * Toast variant called from onPowerOff; setting hasBeenshownLeavingNotify keeps it to one per
     * connection.
     */
    private void showLeavingNotifyBrief() {
        hasLeavingNotifyShown = true;

        Toast.makeText(this, R.string.text_park_notify, Toast.LENGTH_SHORT).show();
        hasBeenshownLeavingNotify = true;
    }

    @Subscribe
    public void onReadRemoteRssiEvent(ReadRemoteRssiEvent event){
        int rssi = event.getmRssi();
        averager.addSample(rssi);
        double distance = Util.rssiToDistance(averager.getAvg());
        mDistance = distance;

        if (mIsAlarmEnable) {
            // The field isOut is updated only here, while the alarm is enabled;
            // onAlarmFragmentReady and the disconnect handler read it.
            isOut = updateRadarImageAndCheckIsOut(distance);
            alarmTheVibratorAndNotyfyIfOut(isOut);
        }

        // A fix is kept only while the bike is near, so the stored park location is where the
        // rider last was close to it.
        if (distance < 9) { // save the nearby location
            Location myLocation = getMyLocation();
            if (myLocation != null) {
                mNearBikeLocation = myLocation;
            }
        }

        // At 12 or more, the toast is tried once; below 12, the flag resets so the next far-away
        // stretch can warn again.
        if (distance >= 12) {
            if (!hasBeenshownForgotOffToast) {
                showForgetTurnOffToastIfNeed(getString(R.string.toast_forgot_turn_off));
            }
        } else {
            hasBeenshownForgotOffToast = false;
        }

        avgClearCount++;
        if (avgClearCount % 10 == 0) {
            averager.clear();
            averager.addSample(rssi);
        }

    }

    private boolean isOut;

    /**
     * Picks the radar image from distance bands and returns whether the bike is out of range.
     * Example: 3 gives pic_alarm_1, 7 gives pic_alarm_2, 10 gives pic_alarm_3, and 12 or more
     * gives pic_alarm_4 and true. The local isOut shadows the field.
     */
    public boolean updateRadarImageAndCheckIsOut(double distance) {
        boolean isOut = false;
        if (distance < 5) {
            mAlarmImageResId = R.drawable.pic_alarm_1;
        } else if (distance < 9) {
            mAlarmImageResId = R.drawable.pic_alarm_2;
        } else if (distance < 12) {
            mAlarmImageResId = R.drawable.pic_alarm_3;
        } else {
            isOut = true;
            mAlarmImageResId = R.drawable.pic_alarm_4;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlertMyBikeFragment.setRadarImage(mAlarmImageResId);
            }
        });
        return isOut;
    }

    /**
     * These three handlers take a View, the signature an XML android:onClick attribute requires.
     */
    public void onPlaceNearbyButtonClick(View view) {
        startActivity(new Intent(MainActivity.this, PlaceToGoActivity.class));
    }

    public void onWeatherButtonClick(View view) {
        startActivity(new Intent(MainActivity.this, WeatherActivity.class));
    }

    public void onParkLocationButtonClick(View view) {
        startActivity(new Intent(MainActivity.this, ParkLocationActivity.class));
    }

    private boolean isRecording() {
        // Read from BulletinBoard, so a recording started outside this activity still counts.
        return BulletinBoard.getInstance().getRecordingModeStatus().isRecording();
    }

    private boolean isEbikeConnected() {
        // "Connected" here means the comm service is discovered, not just that the GATT link is
        // up.
        return BulletinBoard.getInstance().getEbikeBTStatus().getCondition() ==
                EbikeBTStatus.Condition.SERVICE_DISCOVERED;
    }

    /**
     * Broadcast action that mReceiver listens for through the local broadcast manager.
     */
    public static final String ACTION_ON_CLOSING = "com.daonrfon.ebikeapp3.ACTION_ON_CLOSING";
    /**
     * Preference key read by showSetOwnerNameDialog to prefill the name.
     */
    public static final String KEY_OWNER_NAME = "keyownername";

    private void  showForgetTurnOffToastIfNeed(final String text){
        // The toast is shown only while the bike reports power ON. Otherwise the flag stays false,
        // so the next far-away reading tries again.
        if (BulletinBoard.getInstance().getBikePowerStatus().getPowerStatus() ==
                BikePowerStatus.PowerStatus.ON) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
            hasBeenshownForgotOffToast = true;
        }
    }

    private void storeBtMacAddress(BluetoothDevice device) {
        // A null device writes nothing, though storeBtMacAddressIfItsEbike still returns true in
        // that case.
        if(device==null) return;
        // Stored under key_bt_device in "prefs_interaction", where startClosingDetectService reads
        // it.
        SharedPreferences.Editor sp = getSharedPreferences("prefs_interaction", MODE_PRIVATE).edit();
        sp.putString("key_bt_device", device.getAddress());
        sp.commit();
    }

    private boolean storeBtMacAddressIfItsEbike(
            BluetoothGatt gatt, WrapBlueToothDevice device) {
        // Returns false for a missing gatt, device or type, or when the gatt lacks the module
        // service UUID. The address is stored only for a device typed EBIKE. Example: a heart-rate
        // sensor with the module service still returns false.
        if (gatt == null)
            return false;
        else if (device == null)
            return false;
        else if (device.getType() == null)
            return false;
        else if (gatt.getService(LaBestBleModuleConfig.SERVICE_UUID) == null)
            return false;

        if (device.getType() == WrapBlueToothDevice.TYPE.EBIKE) {
            storeBtMacAddress(device.getBluetoothDevice());
            return true;
        }
        return false;
    }

    public static interface Callback {
        /**
         * Continuation run by checkBtPermissionThen once the needed permissions are already
         * granted.
         */
        void onComplete();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The three field fragments are returned as the same instances each time; the journey
            // and setting pages get a new instance each call, and positions without a case return
            // null.
            switch (position) {
                case POSITION_INTERACT:
                    return mInteractFragment;
                case POSITION_MY_JOURNEY:
                    return new MyJourneyFragment();
                case POSITION_DASHBOARD:
                    return mDashboardFragment;
                case POSITION_FITNESS:
                    return mFitnessFragment;
                case POSITION_SETTING:
                    return new SettingMenuFragment();
                case POSITION_PROMOTION_PAGE:
                    return new PromotionEntryFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

    }

}
