/*
 * Runs the screen for a ride being recorded: it shows a map, draws the track as the location
 * service broadcasts each recorded point, and lets the rider add spots, pause, disconnect the
 * ebike or quit. A new record inserts a travel row and a path row in order and starts
 * RecordLocationService with the path id. A resume instead reads the travel id back from
 * TravelIdPreference. When the map is ready, the saved paths and spots of mTravelId are drawn, and
 * a planned route is replayed if the intent asks for one. Quitting stops the service, deletes the
 * travel record and resets the preference to -1, while pausing or an ebike disconnect only stops
 * the service and opens the pause screen.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import app.permission.PermissionHelper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.BottomMeterFragment;
import com.fenravio.ebikeapp3.fragment.dialog.CancelOkDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.ConfirmDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.RouteInfoDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.fenravio.ebikeapp3.fragment.portion.BluetoothPortionUI;
import com.fenravio.ebikeapp3.fragment.portion.PortionUI;
import com.fenravio.ebikeapp3.module.Bearing;
import com.fenravio.ebikeapp3.module.TravelRecordDeleter;
import com.fenravio.ebikeapp3.module.preference.TravelIdPreference;
import com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter;
import com.fenravio.ebikeapp3.module.routes.PathRedrawer;
import com.fenravio.ebikeapp3.module.routes.PlannedRoutePerformer;
import com.fenravio.ebikeapp3.module.routes.Route;
import com.fenravio.ebikeapp3.module.routes.Routing;
import com.fenravio.ebikeapp3.service.RecordLocationService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;

public class RecordActivity extends LocationActivity implements BluetoothPortionUI.OnBtButtonClickListener,
        BottomMeterFragment.BottomMeterCallBacker, ConfirmDialogFragment.OnConfirmOkListener, GoogleMap.OnInfoWindowClickListener, YesNoDialogFragment.YesNoDialogCallbacker, CancelOkDialogFragment.CancelOkDialogCallbacker, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Bundle keys read as floats by showRouteInfoDialog from the extras of the intent that started
     * this screen.
     */
    public static final String KEY_AVG_GRADE = "keyavggrade";
    public static final String KEY_MAX_GRADE = "keymaxgrade";
    public static final String KEY_DISTANCE = "keydistance";
    public static final String NAME_BUNDLE_ROUTE_INFO = "namebundlerouteinfo";
    /**
     * Intent actions that onCreate and onMapReady branch on; NAME_PERFOME_RECORD names the
     * parcelable extra holding the planned route to replay.
     */
    public static final String ACTION_NEW_RECORD = "actionnewrecord";
    public static final String ACTION_NEW_RECORD_WITH_PLANNED_ROUTE = "anrwpr";
    public static final String ACTION_RESUME_RECORD = "arr";
    public static final String NAME_PERFOME_RECORD = "nameperfomerecord";
    private static final String TAG = "RecordActivity";
    /**
     * Zoom used by facingFrontIfRecording while following the rider, closer than the 17 used by
     * moveCamera and on3dButtonClick.
     */
    private static final int RECORDING_ZOOM = 19;
    /**
     * The only message code mMapHandler handles.
     */
    private static final int MSG_ADD_MARKER = 1;
    /**
     * Dialog and activity request codes travel out with a dialog or activity and come back through
     * onOkButtonClick, onYes, onConfirmOk or onActivityResult, which switch on them.
     */
    private static final int DIALOG_DISCONNECT = 1;
    private static final int REQUEST_APP_SPOT = 7;
    private static final int REQUEST_SAVE_CONFIRM = 6;
    private static final int REQUEST_KEEP_TRACKING_WHEN_CLICK_HOME = 26;
    private static final int REQUEST_KEEP_TRACKING_WHEN_CLICK_BACK = 27;
    private static final int REQUEST_EBIKE_BLE_BT_CONNECTION = 2;
    /**
     * Only startToRecordProcess assigns this, so it stays -2 on a resume or a recreated screen.
     */
    private long mPathId = -2L;
    /**
     * Stays 0 when the intent has no action or the preference holds -1, so onMapReady then draws
     * paths and spots for id 0.
     */
    private long mTravelId;
    /**
     * Fed each recorded point by setup3d, and its distance and bearing decide whether and where
     * the camera turns.
     */
    private Bearing bearing = new Bearing();
    private PortionUI btPortion;
    private GoogleMap googleMap;
    /**
     * True means the tilted view (tilt 70); on3dButtonClick flips it and setup3d reads it to pick
     * the tilt.
     */
    private boolean is3d = true;
    /**
     * Supplies the map's info windows and keeps the marker-to-type map that onInfoWindowClick
     * reads.
     */
    private MarkerInfoWindowAdapter mMarkerInfoWindowAdapter = new MarkerInfoWindowAdapter(this);
    /**
     * The polyline now on the map, removed and replaced on every new point.
     */
    private Polyline mTrackingPath;
    private RecordAPointReceiver recordAPointReceiver = new RecordAPointReceiver();
    private PlannedRoutePerformer.PerformingRecord mRecord;
    private Routing mRouting;
    /**
     * Holds every point drawn since the last init; null until initTrackingPathPolylineOptions
     * runs.
     */
    private PolylineOptions mTrackingPathPolylineOptions;
    private Route mRoute;
    /**
     * Markers go through this handler so spots queued before onMapReady still appear: while
     * googleMap is null the message is re-sent every 1000 ms until the map exists.
     */
    private Handler mMapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_MARKER:
                    if (googleMap == null) {
                        sendMessageDelayed(msg, 1000);
                    } else {
                        MarkerOptions m = (MarkerOptions) msg.obj;
                        googleMap.addMarker(m);
                    }
                    break;
            }
        }
    };

    /**
     * Redraws the whole track on each point: the old polyline is removed and a new one is built
     * from all accumulated options, so the work grows with the track length. With options or map
     * null, the point is not kept.
     */
    private void addPointToDrawedWithinPath(LatLng latLng) {
        if (mTrackingPath != null) {
            mTrackingPath.remove(); // the whole path is drawn again below
        } else {
            Log.e(TAG, "mTrackingPath = null");
        }
        if (mTrackingPathPolylineOptions != null && googleMap != null) {
            mTrackingPathPolylineOptions.add(latLng);
            mTrackingPath = googleMap.addPolyline(mTrackingPathPolylineOptions);
            Log.d(TAG, "addPolyline points size =" + mTrackingPathPolylineOptions.getPoints().size());
        } else {
            Log.e(TAG, "mTrackingPathPolylineOptions = null");
        }
    }

    /**
     * Builds a spot marker with name as title and time as snippet and posts it to mMapHandler; a
     * null map or bean adds nothing.
     */
    private void addSpotMartOnMap(SpotBean savedSpotBean, GoogleMap map) {
        if (map != null && savedSpotBean != null) {
            Message msg = new Message();
            msg.what = MSG_ADD_MARKER;
            msg.obj = new MarkerOptions()
                    .position(savedSpotBean.getLatlng())
                    .snippet(savedSpotBean.getTime())
                    .title(savedSpotBean.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_spot));
            mMapHandler.sendMessage(msg);
        }
    }

    /**
     * Builds a camera centred on the location; bearing and tilt are whole numbers here, so callers
     * truncate fractional bearings.
     */
    private CameraPosition createCameraPosition(Location loc, int zoom, int bearing, int tilt) {
        return new CameraPosition.Builder()
                .target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                .zoom(zoom)
                .bearing(bearing)
                .tilt(tilt)
                .build();
    }

    /**
     * Carries out the navigation the keep-tracking dialog asked about: Home opens the My Journey
     * page, Back runs the default back handling. onYes calls this before onQuitRecord.
     */
    private void dispatchNext(int requestCode) {
        switch (requestCode) {
            case REQUEST_KEEP_TRACKING_WHEN_CLICK_HOME:
                goToMyJouneryHomeMenu();
                break;
            case REQUEST_KEEP_TRACKING_WHEN_CLICK_BACK:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Points the camera along the travel direction at RECORDING_ZOOM; with no map or no known
     * location nothing moves.
     */
    private void facingFrontIfRecording(double dreg, float tilt) {
        Location myLoc = getMyLocation();
        if (googleMap != null && myLoc != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()))      // Sets the center of the map to my location
                    .zoom(RECORDING_ZOOM)                   // Sets the zoom
                    .bearing((float) dreg) // Sets the orientation of the camera
                    .tilt(tilt) // Sets the tilt of the camera
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            Log.e(TAG, "my location is null");
        }
    }

    /**
     * Opens MainActivity on its My Journey page.
     */
    private void goToMyJouneryHomeMenu() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra(MainActivity.SPECIFY_PAGE, MainActivity.POSITION_MY_JOURNEY);
        i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        startActivity(i);
    }

    /**
     * Opens the pause screen for the given travel record.
     */
    private void goToPausePage(long travelId) {
        Intent i = new Intent(RecordActivity.this, PauseMenuActivity.class);
        i.putExtra(PauseMenuActivity.NAME_TRAVEL_ID, travelId);
        startActivity(i);
    }

    private void initTrackingPathPolylineOptions() {
        mTrackingPathPolylineOptions = new PolylineOptions().color(0xffff0000).width(10);
    }

    private void initViews() {
        btPortion = new BluetoothPortionUI(this, R.layout.activity_record, R.id.ar_bt);
        btPortion.initFromRootView(findViewById(R.id.ar_root), false);
    }

    /**
     * Returns the id the handler gives back for the new row, which becomes mTravelId.
     */
    private long insertANewTravelRecord() {
        TravelRecordBean record = new TravelRecordBean();
        // only the travel date is filled in, formatted yyyy.MM.dd
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        record.setDate(sdf.format(new Date()));
        TravelRecordDbHandler handler = new TravelRecordDbHandler(this);
        return handler.insert(record);
    }

    /**
     * Links the new path row to its travel record and returns its id for the service.
     */
    private long insertAPath(long travelId) {
        PathBean path = new PathBean();
        path.setTravelRecordId(travelId);
        PathDbHandler handler = new PathDbHandler(this);
        return handler.insert(path);
    }

    /**
     * Centres on the location at zoom 17 without changing tilt or bearing; used for the first
     * location fix.
     */
    private void moveCamera(Location l) {
        if (l != null) {
            float zoomLvl = 17;
            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), zoomLvl);
            if (googleMap != null) {
                googleMap.animateCamera(camUpdate);
            }
        } else {
            Log.e(TAG, "my location is null");
        }
    }

    /**
     * Only destination markers react; a null type or any other type is ignored.
     */
    private void onInfoWindowClick(Marker marker, MarkerInfoWindowAdapter.MARKER_TYPE type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case DEST:
                onDestMarkerInfowindowClick(marker);
                break;
        }
    }

    /**
     * Stops the service before deleting the record for mTravelId; the -1 written last is what
     * onCreate treats as no record to restore.
     */
    private void onQuitRecord() {
        //1. terminate service
        RecordLocationService.stopMe(this);
        //2. delete the travel record
        TravelRecordDeleter deleter = new TravelRecordDeleter(mTravelId, this);
        deleter.deleteTravelRecord();
        TravelIdPreference.getInstance(this).setTravelIdToPreference(-1);
    }

    /**
     * Reads the planned route from the intent and replays it on the map, sharing the adapter whose
     * marker types onInfoWindowClick later reads.
     */
    private void representPlannedRoute(Intent i, GoogleMap googleMap) {
        mRecord = i.getParcelableExtra(NAME_PERFOME_RECORD);
        PlannedRoutePerformer rp = new PlannedRoutePerformer(this, googleMap);
        rp.replayPerformingRecord(mRecord, mMarkerInfoWindowAdapter);
    }

    /**
     * The camera turns only once the Bearing helper reports a distance above 5: a reading of 3
     * leaves the view alone, a reading of 6 faces the bearing with tilt 70 in 3D or 0 in flat
     * view.
     */
    private void setup3d(LatLng pos) {
        bearing.inputLocation(pos);
        if (bearing.getDistance() > 5) {
            if (is3d) {
                facingFrontIfRecording(bearing.getBearing(), 70);
            } else {
                facingFrontIfRecording(bearing.getBearing(), 0);
            }
        }
    }

    /**
     * Reads distance, average grade and maximum grade from the starting intent; a missing key
     * yields 0.0f from Bundle.getFloat.
     */
    private void showRouteInfoDialog() {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        RouteInfoDialogFragment.newInstance(
                b.getFloat(KEY_DISTANCE), b.getFloat(KEY_AVG_GRADE), b.getFloat(KEY_MAX_GRADE), false)
                .show(getSupportFragmentManager(), "routeinfo");
    }

    /**
     * Draws the paths already saved for the travel record.
     */
    private void showSavedPathInMap(long travelId) {
        PathRedrawer pr = new PathRedrawer(this, travelId, googleMap);
        pr.drawPaths();
    }

    /**
     * Queues a marker for each spot saved under the travel id; each row is cast to SpotBean.
     */
    private void showSavedSpotInMap(long travelId, GoogleMap map) {
        SpotDbHandler handler = new SpotDbHandler(this);
        for (Bean bean : handler.queryByTravelId(travelId)) {
            SpotBean sb = (SpotBean) bean;
            addSpotMartOnMap(sb, map);
        }
    }

    /**
     * Steps must run in this order: the path row needs the travel id, and the service needs the
     * path id. The travel id is also saved to preference so ACTION_RESUME_RECORD can pick it up
     * later.
     */
    private void startToRecordProcess() {
        Log.d(TAG, "onStartToRecord");
        initTrackingPathPolylineOptions();
        //1. insert a new travel id in db, get its id back for later use
        mTravelId = insertANewTravelRecord();
        //save travel id to preference
        TravelIdPreference.getInstance(this).setTravelIdToPreference(mTravelId);
        //2. insert a path in db, get its id as well for saving to db
        mPathId = insertAPath(mTravelId);
        //3. start RecordLocationService with path id
        RecordLocationService.startMe(this, mPathId);
    }

    /**
     * Toggles the view: from 3D it goes flat with bearing 0 and tilt 0, from flat it tilts to 70
     * facing the last bearing, truncated so 123.7 becomes 123. Both use zoom 17, and the flag
     * flips only when a location is known.
     */
    public void on3dButtonClick(View V) {
        Location myLoc = getMyLocation();
        if (myLoc != null) {
            CameraPosition cameraPosition = null;
            if (is3d) {
                cameraPosition = createCameraPosition(myLoc, 17, 0, 0);
                is3d = false;
            } else {
                cameraPosition = createCameraPosition(myLoc, 17, (int) bearing.getBearing(), 70);
                is3d = true;
            }
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } else {
            Log.e(TAG, "my location is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EBIKE_BLE_BT_CONNECTION:
                if (resultCode == RESULT_OK) {
                    BleCommHelper.connectToDevice(this, data, BleCommHelper.DEVICE_TYPE.EBIKE);
                }
                break;
            case REQUEST_APP_SPOT:
                if (resultCode == RESULT_OK) {
                    SpotBean bean = (SpotBean) data.getParcelableExtra(AddSpotDescAndMediaActivity.NAME_SAVED_SPOT_BEAN);
                    addSpotMartOnMap(bean, googleMap);
                }
        }
    }

    /**
     * Passes the travel id and the current position to the spot editor; without a location fix
     * only a toast is shown.
     */
    public void onAddSpot(View v) {
        Location myLoc = getMyLocation();
        if (myLoc != null) {
            Intent i = new Intent(this, AddSpotDescAndMediaActivity.class);
            i.putExtra(SpotMediaActivity.NAME_TRAVEL_RECORD_ID, mTravelId);
            i.putExtra(AddSpotDescAndMediaActivity.NAME_My_LOC, new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
            startActivityForResult(i, REQUEST_APP_SPOT);
        } else {
            Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        showKeepTrackingComfirmDialog(REQUEST_KEEP_TRACKING_WHEN_CLICK_BACK);
    }

    @Override
    public void onBtButtonClick() {
        if (BulletinBoard.getInstance().getEbikeBTStatus().getCondition() != EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
            BleCommHelper bleComm = new BleCommHelper();
            bleComm.launchToScanDevices(this, REQUEST_EBIKE_BLE_BT_CONNECTION, BleCommHelper.ACTION_LINK_TO_EBIKE);
        } else {
            onRequireDisconnect();
        }
    }

    @Override
    public void onCancelButtonClick(int requestCode) {
    }

    @Override
    public void onConfirmOk(int requestCode, Parcelable p) {
        switch (requestCode) {
            case REQUEST_SAVE_CONFIRM:
                onQuitRecord();
                goToMyJouneryHomeMenu();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_record);

        // Keeps the screen on for the whole recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // onMapReady reads mTravelId, which the branch below sets.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        initViews();

        // New records, with or without a planned route, create fresh database rows. A resume, and
        // a screen recreated by the system (such as on rotation) while its record runs, restores
        // the travel id, only when the preference is not -1 (otherwise mTravelId stays 0), and
        // starts a new line for the points to come. An intent without an action creates nothing.
        String action = getIntent().getAction();
        if (action != null) {
            if (savedInstanceState == null && (action.equals(ACTION_NEW_RECORD) || action.equals(ACTION_NEW_RECORD_WITH_PLANNED_ROUTE))) {
                startToRecordProcess();
            } else if (savedInstanceState != null || action.equals(ACTION_RESUME_RECORD)) {
                Log.d(TAG, "action is ACTION_RESUME_RECORD");
                initTrackingPathPolylineOptions();
                long prevTravelId = TravelIdPreference.getInstance(this).getTravelIdFromPreference();
                if (prevTravelId != -1) {
                    mTravelId = prevTravelId;
                    Log.d(TAG, "restore id = " + prevTravelId);
                }
            }
        } else {
            Log.e(TAG, "no action match");
        }

        // Both registrations are undone in onDestroy; the observer feeds ebike status changes to
        // update.
        registerReceiver(recordAPointReceiver, new IntentFilter(RecordLocationService.ACTION_RECORD_A_POINT));
        BulletinBoard.getInstance().getEbikeBTStatus().addObserver(this);
    }

    public void onDestMarkerInfowindowClick(Marker marker) {
        showRouteInfoDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(recordAPointReceiver);
        BulletinBoard.getInstance().getEbikeBTStatus().deleteObserver(this);
    }

    @Override
    public void onGetLastLocationSuccess(Location location) {
        super.onGetLastLocationSuccess(location);
        moveCamera(location);
    }

    @Override
    public void onHomeButtonClickFromBottomMeter() {
        showKeepTrackingComfirmDialog(REQUEST_KEEP_TRACKING_WHEN_CLICK_HOME);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerInfoWindowAdapter.MARKER_TYPE type = mMarkerInfoWindowAdapter.getTypesOfMarker().get(marker);
        onInfoWindowClick(marker, type);
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored first so queued markers and new track points can use the map.
        googleMap = map; //set up reference
        map.setOnMapLoadedCallback(this);
        setUpMap(map);
        String action = getIntent().getAction();
        if (action != null) {
            if (action.equals(ACTION_NEW_RECORD_WITH_PLANNED_ROUTE)) {
                representPlannedRoute(getIntent(), map);
            }
        }
        // On a resume this shows the track and spots saved before, next to the new line drawn from
        // incoming points.
        showSavedPathInMap(mTravelId);
        showSavedSpotInMap(mTravelId, map);
    }

    @Override
    public void onNo(int requestCode) {
    }

    @Override
    public void onOkButtonClick(int requestCode) {
        if (requestCode == DIALOG_DISCONNECT) {
            BleEventAdapter adapter = BleEventAdapter.getInstance();
            adapter.closeEbikeConnection(this);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        btPortion.onPause();
    }

    @Override
    public void onPauseButtonClickFromBottomMeter() {
        RecordLocationService.stopMe(this);
        goToPausePage(mTravelId);
    }

    public void onRequireDisconnect() {
        Log.d(TAG, "onRequireDisc onnect");
        CancelOkDialogFragment
                .createCancelOkDialog(DIALOG_DISCONNECT,
                        getString(R.string.dialog_disconnect_to_ebike))
                .show(getSupportFragmentManager(), "DisconnectDialog");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        btPortion.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onYes(int requestCode) {
        dispatchNext(requestCode);
        onQuitRecord();
    }

    /**
     * Hides zoom, my-location button and compass, and enables the my-location layer only when fine
     * or coarse location is granted; with neither, it returns before that.
     */
    public void setUpMap(GoogleMap map) {
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setInfoWindowAdapter(mMarkerInfoWindowAdapter);
        map.setOnInfoWindowClickListener(this);
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
    }

    public void showKeepTrackingComfirmDialog(int requestCode) {
        YesNoDialogFragment.createInstance(
                getString(R.string.dialog_keep_tracking),
                requestCode
        ).show(getSupportFragmentManager(), "keeptrackingconfirm");
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (observable instanceof EbikeBTStatus) {
            EbikeBTStatus status = (EbikeBTStatus) observable;
            if (status.getCondition() == EbikeBTStatus.Condition.DISCONNECT) {
                RecordLocationService.stopMe(this);
                goToPausePage(mTravelId);
            }
        }
    }

    public class RecordAPointReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the point extra is used: it extends the drawn track and turns the camera.
            if (intent.getAction().equalsIgnoreCase(RecordLocationService.ACTION_RECORD_A_POINT)) {
                // The point is passed on unchecked to both the track drawing and the bearing
                // update.
                LatLng latlng = intent.getParcelableExtra(RecordLocationService.NAME_POINT);
                addPointToDrawedWithinPath(latlng);
                setup3d(latlng);
            }
        }
    }
}
