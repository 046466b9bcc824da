/*
 * Lets the user choose a destination on a map and plan a biking route to it from the current
 * location, then shows the slopes along that route and their grades. A destination comes from a
 * map tap, from typed "lat,lng" coordinates, or from a place search near the user, which shows END
 * or PLACE markers. Tapping one of those info windows opens a confirm dialog, and onConfirmOk then
 * calls createARoute. The Routing callbacks draw the flat route and start elevation tasks, and
 * mElevationDataCount counts the tasks still running. showSlope merges each result into
 * mTempElevationInfo and, after the last one, draws the slopes and a DEST marker, whose route info
 * dialog can start RecordActivity. mMarkerInfoWindowAdapter records each marker's type, and
 * info-window clicks are dispatched by that type.
 */
package com.fenravio.ebikeapp3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.fragment.dialog.ConfirmDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.FindMyPlaceDialogFragment;
import com.fenravio.ebikeapp3.fragment.dialog.PleaseWaitDialogController;
import com.fenravio.ebikeapp3.fragment.dialog.RouteInfoDialogFragment;
import com.fenravio.ebikeapp3.module.SlopeCalculator;
import com.fenravio.ebikeapp3.module.polylineencoder.PolylineEncoder;
import com.fenravio.ebikeapp3.module.polylineencoder.Track;
import com.fenravio.ebikeapp3.module.polylineencoder.Trackpoint;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter;
import com.fenravio.ebikeapp3.module.routes.PlannedRoutePerformer;
import com.fenravio.ebikeapp3.module.routes.Route;
import com.fenravio.ebikeapp3.module.routes.RouteDrawer;
import com.fenravio.ebikeapp3.module.routes.Routing;
import com.fenravio.ebikeapp3.module.routes.RoutingListener;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.service.RecordLocationService;
import com.fenravio.ebikeapp3.task.FetchElevationByPathEncTask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.w3c.dom.Document;

import app.permission.PermissionHelper;
import placesearch.GooglePlaceSearch;

import static com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter.MARKER_TYPE.DEST;
import static com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter.MARKER_TYPE.END;
import static com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter.MARKER_TYPE.PLACE;
import static com.fenravio.ebikeapp3.module.routes.MarkerInfoWindowAdapter.MARKER_TYPE.SLOPE;

public class RoutePlanActivity extends LocationActivity implements FindMyPlaceDialogFragment.FindPlaceListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        ConfirmDialogFragment.OnConfirmOkListener, RoutingListener, FetchElevationByPathEncTask.OnElevationTaskDoneListener,
        RouteInfoDialogFragment.RouteInfoDialogCallBacker, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private static final String TAG = "RoutePlanActivity";
    /**
     * Intent action that makes onCreate plan a route at once, using the two LatLng parcelable
     * extras named by NAME_FROM and NAME_DST.
     */
    public static final String ACTION_CREATE_A_ROUTE = "action_create_a_route";
    public static final String NAME_FROM = "name_from";
    public static final String NAME_DST = "name_des";
    /**
     * MAX_PER_REQUEST * REQUEST_PER_METER = 128 * 30 = 3840 metres is the route length per
     * elevation request, and MAX_PER_REQUEST is also the sample count passed for each full chunk.
     */
    public static final int MAX_PER_REQUEST = 128;
    public static final int REQUEST_PER_METER = 30;
    /**
     * Request code handed to ConfirmDialogFragment and matched in onConfirmOk to tell a route
     * confirmation apart from other confirms.
     */
    private static final int CREATE_ROUTE_CONFIRM = 0;
    private static final int NAVI_INFO_DIALOG = 1;
    /**
     * Zoom level for every camera move in this activity; it is also passed as the level argument
     * to PolylineEncoder.createEncodings.
     */
    public static final int LEVEL = 17;
    private GoogleMap mGoogleMap;
    /**
     * Holds the MARKER_TYPE of each marker that was added. Info-window clicks are dispatched by
     * this type, so the adapter is cleared whenever the map is cleared.
     */
    private MarkerInfoWindowAdapter mMarkerInfoWindowAdapter = new MarkerInfoWindowAdapter(this);
    private Marker mEndMarker;
    private Marker mDetailMarker;
    private Marker mNowMarker;
    /**
     * Flat route polyline from the latest successful routing, appended to the performing record
     * once all elevation data has arrived.
     */
    private PolylineOptions mFlatLines;
    private GooglePlaceSearch mGooglePlaceSearch;
    private ArrayList<Marker> mGeoMarkers;
    /**
     * Destination of the latest route request; it places the DEST marker and, with the current
     * location, sets the final zoom.
     */
    private LatLng mDest;
    private Routing mRouting;
    private Route mRoute;
    private double mLengthInKm;
    private double mAvgGrade;
    private double mMaxGrade;
    /**
     * Collects the three-dimensional points of every elevation chunk for the current route;
     * onRoutingStart replaces it with an empty one.
     */
    private ElevationInfo mTempElevationInfo;
    private PleaseWaitDialogController mPlzWaitDialogController;
    /**
     * Result of drawing the planned route, handed to RecordActivity by onGoButtonClick.
     */
    private PlannedRoutePerformer.PerformingRecord mRecord;
    /**
     * Number of elevation tasks still pending. onRoutingSuccess adds one per task it starts, and
     * showSlope subtracts one per result.
     */
    private int mElevationDataCount = 0;

    /**
     * Only starts routing; results arrive via onRoutingStart, onRoutingSuccess or
     * onRoutingFailure. A null start, meaning no GPS fix or a missing intent extra, shows the GPS
     * error toast, and mDest is still updated.
     */
    private void createARoute(LatLng start, LatLng dest) {
        mDest = dest;

        mRouting = new Routing(Routing.TravelMode.BIKING);
        mRouting.registerListener(this);
        if (start != null) {
            Log.d(TAG, "start = " + start + " mDest = " + mDest);
            mRouting.execute(start, mDest);
        } else {
            Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * type is null for markers never recorded in the adapter, such as the current-position marker,
     * so clicks on them do nothing. SLOPE info windows also have no action.
     */
    private void onInfoWindowClick(Marker marker, MarkerInfoWindowAdapter.MARKER_TYPE type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case PLACE:
                onPlaceMarkerInfowindowClick(marker);
                break;
            case END:
                onEndMarkerInfowindowClick(marker);
                break;
            case DEST:
                onDestMarkerInfowindowClick(marker);
                break;
            case SLOPE:
                break;
            default:
                break;
        }
    }

    /**
     * Draws the slope lines, computes grades into mAvgGrade and mMaxGrade for the info dialog and
     * the Go button, and tags each slope marker. It then opens the DEST marker's info window so
     * the user can tap through to the route info.
     */
    private PlannedRoutePerformer.PerformingRecord performPlannedRoute(ElevationInfo elevationInfo) {
        PlannedRoutePerformer performer = new PlannedRoutePerformer(this, mGoogleMap, elevationInfo);
        performer.drawSlopeLines();

        SlopeCalculator slopeCalc = new SlopeCalculator();
        slopeCalc.processSlopeDatas(elevationInfo);

        mAvgGrade = slopeCalc.getAvgGrade();
        mMaxGrade = slopeCalc.getMaxGrade();

        for (Marker marker : performer.showSlopeMarkers(slopeCalc.getSlopeSegments())) {
            mMarkerInfoWindowAdapter.recordTypeOfMarker(marker, SLOPE);
        }

        mDetailMarker = performer.showDetailMarker(mDest);
        mMarkerInfoWindowAdapter.recordTypeOfMarker(mDetailMarker, DEST);
        mDetailMarker.showInfoWindow();

        return performer.getPerformingRecord();
    }

    /**
     * The destination travels as the dialog's Parcelable payload and returns as obj in
     * onConfirmOk.
     */
    private void showCreateRouteConfirmDialogFragment(LatLng des) {
        String messasge = getString(R.string.dialog_create_a_route);
        ConfirmDialogFragment fragment = ConfirmDialogFragment.createInstance(messasge, CREATE_ROUTE_CONFIRM, des);
        fragment.show(getSupportFragmentManager(), "createaroute");
    }

    /**
     * At most one end marker is shown: the previous one is removed before the new one is added. It
     * is recorded as END, so its info window leads to the route confirm dialog.
     */
    private void showEndMarker(LatLng ll) {
        if (mEndMarker != null) {
            mEndMarker.remove();
        }
        mEndMarker = mGoogleMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
        mMarkerInfoWindowAdapter.recordTypeOfMarker(mEndMarker, END);
        mEndMarker.showInfoWindow();
    }

    /**
     * Used both for map taps and for typed coordinates. It places the end marker, centres on it at
     * LEVEL and toasts how to continue.
     */
    private void showEndMarkerAndMoveCameraAndShowTip(LatLng ll) {
        showEndMarker(ll);

        Location endLocation = new Location("");
        endLocation.setLatitude(ll.latitude);
        endLocation.setLongitude(ll.longitude);
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(new LatLng(endLocation.getLatitude(), endLocation.getLongitude()), LEVEL);
        mGoogleMap.animateCamera(cameraUpdate);

        Toast.makeText(this, getString(R.string.tap_a_pos_then_tips), Toast.LENGTH_SHORT).show();
    }

    private void showFindPlaceDialogFragment() {
        FindMyPlaceDialogFragment fragment = new FindMyPlaceDialogFragment();
        fragment.show(getSupportFragmentManager(), "findplace");
    }

    /**
     * If the custom icon cannot be loaded, it falls back to a default marker titled "Now". This
     * marker is not recorded in the adapter, so its info-window clicks are ignored.
     */
    private void showNowMarker(LatLng nowPos) {
        if (mNowMarker != null) {
            mNowMarker.remove();
        }

        try {
            mNowMarker = mGoogleMap.addMarker(new MarkerOptions().position(nowPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_now)));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            mNowMarker = mGoogleMap.addMarker(new MarkerOptions().position(nowPos).title("Now"));
        }
    }

    /**
     * runOnUiThread runs the toast at once on the main thread and otherwise posts it, so any
     * thread can call this.
     */
    private void showRouteFailureMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RoutePlanActivity.this, getString(R.string.toast_route_plan_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRouteInfoDialog(float length, float avgGrade, float maxGrade) {
        RouteInfoDialogFragment fragment = RouteInfoDialogFragment.newInstance(length, avgGrade, maxGrade, true);
        fragment.show(getSupportFragmentManager(), "routeinfo");
    }

    /**
     * Synchronized because each elevation task reports separately. If onRoutingSuccess started
     * three tasks, the first two calls only add points and the third reaches zero and draws
     * everything.
     */
    private synchronized void showSlope(ElevationInfo elevationInfo) {
        mElevationDataCount--;
        mTempElevationInfo.addAll(elevationInfo.getThreeDimensions());
        if (mElevationDataCount <= 0) {
            mRecord = performPlannedRoute(mTempElevationInfo);
            // The flat route line joins the slope lines in the record, so RecordActivity receives
            // both.
            mRecord.getLines().add(mFlatLines);

            // The final view fits both the user and the destination, but only when a location fix
            // exists; otherwise the camera stays where it is.
            Location l = getMyLocation();
            if (l != null) {
                LatLng me = new LatLng(l.getLatitude(), l.getLongitude());
                Util.zoomToShowAllOf(mGoogleMap, new LatLng[]{me, mDest});
            }

            // Closes the wait dialog that onRoutingStart opened.
            mPlzWaitDialogController.dismissPleaseWaitDialogFragment();
        }
    }

    /**
     * Adds the current position to the caller's own list before fitting the camera around all the
     * points.
     */
    private void zoonToShowMeAndPlaces(ArrayList<LatLng> placesll) {
        if (getMyLocation() != null) {
            placesll.add(new LatLng(getMyLocation().getLatitude(), getMyLocation().getLongitude()));
        }
        Util.zoomToShowAllOf(mGoogleMap, placesll.toArray(new LatLng[0]));
    }

    /**
     * Returns metres via result[0]; the other array slots receive bearings. Without a location fix
     * it returns 0, so place snippets then read 0.0.
     */
    public float distanceFromMe(double lat, double lon) {
        float result[] = new float[3];
        Location myLocation = getMyLocation();
        if (myLocation != null) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), lat, lon, result);
            return result[0];
        } else {
            return 0;
        }
    }

    /**
     * Input matching isItALatlng is treated as coordinates: "25.03, 121.56" splits into "25.03"
     * and " 121.56", and parseDouble ignores the space. Any other text becomes a place search
     * centred on the current location with radius argument 50000. With no location fix it returns
     * before searching.
     */
    @Override
    public void doFindPlace(String address) {
        if (isItALatlng(address)) {
            String split[] = address.split(",");
            double lat = Double.parseDouble(split[0]);
            double lon = Double.parseDouble(split[1]);
            showEndMarkerAndMoveCameraAndShowTip(new LatLng(lat, lon));

        } else {
            // A new listener replaces the previous one on every search, so only the latest query's
            // handler is active.
            mGooglePlaceSearch.setListener(new GooglePlaceSearch.SearchListener() {
                @Override
                public void onResponse(String status, ArrayList<ContentValues> placesDetailsInfoList, Document Doc) {
                    Log.d(TAG, "Status : " + status);
                    // Only "OK" yields markers. Any other status is toasted and reported as null,
                    // which clears the map and stops.
                    if (status.equals("OK")) {
                        List<Address> addressList = new ArrayList<>();
                        if (placesDetailsInfoList == null) {
                            return;
                        }
                        for (int i = 0; i < placesDetailsInfoList.size(); i++) {
                            // getAsDouble returns null when a coordinate is absent, and unboxing
                            // it throws, so such entries are logged and skipped while the rest are
                            // kept.
                            try {
                                Address addr = new Address(Locale.getDefault());

                                Log.d(TAG, "Name : " + placesDetailsInfoList.get(i).getAsString("Name") + "\n" +
                                        "Address : " + placesDetailsInfoList.get(i).getAsString("Address") + "\n" +
                                        "Latitude : " + placesDetailsInfoList.get(i).getAsString("Latitude") + "\n" +
                                        "Longitude : " + placesDetailsInfoList.get(i).getAsString("Longitude") + "\n" +
                                        "Phone Number : " + placesDetailsInfoList.get(i).getAsString("PhoneNumber"));
                                addr.setLatitude(placesDetailsInfoList.get(i).getAsDouble("Latitude"));
                                addr.setLongitude(placesDetailsInfoList.get(i).getAsDouble("Longitude"));
                                addr.setFeatureName(placesDetailsInfoList.get(i).getAsString("Name"));
                                addressList.add(addr);
                            } catch (NullPointerException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        }
                        onWebGeocodeTaskDone(addressList);

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RoutePlanActivity.this, status, Toast.LENGTH_SHORT).show();
                            }
                        });

                        onWebGeocodeTaskDone(null);
                    }
                }
            });

            Location myLocation = getMyLocation();
            if (myLocation == null) {
                return;
            }

            Log.d(TAG, "language code = " + Locale.getDefault().getLanguage());

            try {
                // The query is URL-encoded as UTF-8 before being sent; the empty string and false
                // arguments go through to the search as given.
                String template = URLEncoder.encode(address, "UTF8");
                mGooglePlaceSearch.search(template, "", false, Locale.getDefault().getLanguage(), myLocation.getLatitude(),
                        myLocation.getLongitude(), 50000);
                // The wait dialog is shown after the search starts. executePendingTransactions
                // commits its fragment transaction right away instead of on a later main-thread
                // pass.
                onStartWebGeocodeTask();
                getSupportFragmentManager().executePendingTransactions();

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Toast.makeText(this, "encode URL fail", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts latitude -90 to 90 and longitude -180 to 180, each with an optional sign and
     * decimals, and allows whitespace only after the comma. "45.5,-122.6" matches, while "91,10"
     * and " 45,10" do not and go to place search.
     */
    public boolean isItALatlng(String src) {
        final String LAT_LNG = "^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?),\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$";
        return src.matches(LAT_LNG);
    }

    /**
     * obj is the LatLng given to the confirm dialog. The route always starts from the current fix,
     * and without one only the error toast appears.
     */
    @Override
    public void onConfirmOk(int code, Parcelable obj) {
        if (code == CREATE_ROUTE_CONFIRM) {
            Log.d(TAG, "CREATE_ROUTE_CONFIRM");
            Location myLocation = getMyLocation();
            if (myLocation == null) {
                Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
                return;
            }
            LatLng start = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            createARoute(start, (LatLng) obj);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_plan);

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPlzWaitDialogController = new PleaseWaitDialogController(getSupportFragmentManager());

        mGooglePlaceSearch = new GooglePlaceSearch(Constants.KEY);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so mGoogleMap stays null until then.
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            // An external caller can ask for a route between two given points; a missing start
            // extra gives the GPS error toast.
            if (action.equals(ACTION_CREATE_A_ROUTE)) {
                LatLng nameFrom = intent.getParcelableExtra(NAME_FROM);
                LatLng nameDest = intent.getParcelableExtra(NAME_DST);
                createARoute(nameFrom, nameDest);
            }
        }
    }

    /**
     * Shows the values of the last completed route, or zeros before any route has been drawn.
     */
    public void onDestMarkerInfowindowClick(Marker marker) {
        showRouteInfoDialog((float) mLengthInKm, (float) mAvgGrade, (float) mMaxGrade);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each elevation task started in onRoutingSuccess reports here once.
     */
    @Override
    public void onElevationTaskDone(ElevationInfo elevationInfo) {
        showSlope(elevationInfo);
    }

    public void onEndMarkerInfowindowClick(Marker marker) {
        showCreateRouteConfirmDialogFragment(marker.getPosition());
    }

    public void onFindMe(View view) {
        Location myLocation = getMyLocation();
        if (myLocation != null) {
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()),
                            LEVEL);
            mGoogleMap.animateCamera(cameraUpdate);
        } else {
            Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
        }
    }

    public void onFindPlaceButtonClick(View view) {
        showFindPlaceDialogFragment();
    }

    /**
     * When the recording service is not running, it starts a new record that carries the planned
     * route and its stats. Otherwise it resumes the running record, and the plan is not sent. In
     * both cases this activity then finishes.
     */
    @Override
    public void onGoButtonClick() {
        Log.d(TAG, "onGoButtonClick");
        Intent intent = new Intent(this, RecordActivity.class);
        if (!Util.isMyServiceRunning(RecordLocationService.class, this)) {
            intent.setAction(RecordActivity.ACTION_NEW_RECORD_WITH_PLANNED_ROUTE);
            intent.putExtra(RecordActivity.NAME_PERFOME_RECORD, mRecord);

            Bundle bundle = new Bundle();
            // Distance is sent in kilometres, converted to float like the two grades.
            bundle.putFloat(RecordActivity.KEY_DISTANCE, (float) mLengthInKm);
            bundle.putFloat(RecordActivity.KEY_AVG_GRADE, (float) mAvgGrade);
            bundle.putFloat(RecordActivity.KEY_MAX_GRADE, (float) mMaxGrade);

            intent.putExtras(bundle);
        } else {
            intent.setAction(RecordActivity.ACTION_RESUME_RECORD);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        onInfoWindowClick(marker, mMarkerInfoWindowAdapter.getTypesOfMarker().get(marker));
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        showNowMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onMapClick(LatLng ll) {
        Log.d(TAG, "onMapClick");
        showEndMarkerAndMoveCameraAndShowTip(ll);
    }

    @Override
    public void onMapLoaded() {
        onFindMe(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMapLoadedCallback(this);
        setUpMap(mGoogleMap);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        Location loc = Util.latlngToLocation(marker.getPosition());
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), LEVEL);
        mGoogleMap.animateCamera(cameraUpdate);
        return true;
    }

    public void onPlaceMarkerInfowindowClick(Marker marker) {
        showCreateRouteConfirmDialogFragment(marker.getPosition());
    }

    @Override
    public void onRoutingFailure() {
        mPlzWaitDialogController.dismissPleaseWaitDialogFragment();
        Log.e(TAG, "onRoutingFailure");
        showRouteFailureMessage();
    }

    @Override
    public void onRoutingStart() {
        mPlzWaitDialogController.showPleaseWaitDialogFragment();
        mTempElevationInfo = new ElevationInfo();
    }

    @Override
    public void onRoutingSuccess(PolylineOptions polylineOptions) {
        try {
            mGoogleMap.clear();
            mMarkerInfoWindowAdapter.clear();
            mRoute = mRouting.get();
            // Route length is in metres here, so for example 12500 becomes 12.5 km.
            mLengthInKm = mRoute.getLength() / 1000.0;

            List<LatLng> lls = mRoute.getPoints();

            mFlatLines = RouteDrawer.drawFlatLines(this, mGoogleMap, lls);

            Track pointList = new Track();
            // Only end is initialised, because it is read after the loop. If the route has fewer
            // than two points it stays null, the NullPointerException at the final addTrackpoint
            // is caught below as a routing failure, and no elevation request is made.
            LatLng start, end = null;
            float accmulateDistance = 0;

            float distance[] = new float[3];

            // Split the route into chunks of at most MAX_PER_REQUEST * REQUEST_PER_METER metres per elevation request
            for (int i = 0; i < lls.size() - 1; i++) {
                start = lls.get(i);
                end = lls.get(i + 1);

                Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, distance);
                accmulateDistance += distance[0];

                if (accmulateDistance <= MAX_PER_REQUEST * REQUEST_PER_METER) {
                    pointList.addTrackpoint(new Trackpoint(start.latitude, start.longitude));
                } else {
                    pointList.addTrackpoint(new Trackpoint(end.latitude, end.longitude));

                    // Encodes the chunk's points into a polyline string read from the
                    // "encodedPoints" entry of the returned map.
                    Map datas = PolylineEncoder.createEncodings(pointList, LEVEL, 1);
                    String encodedPoints = (String) datas.get("encodedPoints");

                    FetchElevationByPathEncTask elevationTask = new FetchElevationByPathEncTask(RoutePlanActivity.this, MAX_PER_REQUEST);
                    elevationTask.execute(encodedPoints);
                    mElevationDataCount++;
                    pointList = new Track();
                    accmulateDistance = 0;
                }
            }
            // The tail chunk ends with the route's last point and asks for one sample per 20 m of
            // leftover distance, so 1000 m gives 50 samples.
            pointList.addTrackpoint(new Trackpoint(end.latitude, end.longitude));
            Map datas = PolylineEncoder.createEncodings(pointList, LEVEL, 1);
            String encodedPoints = (String) datas.get("encodedPoints");

            FetchElevationByPathEncTask elevationTask = new FetchElevationByPathEncTask(RoutePlanActivity.this, (int) (accmulateDistance / 20.0F));
            elevationTask.execute(encodedPoints);
            mElevationDataCount++;

        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            onRoutingFailure();
        } catch (ExecutionException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            onRoutingFailure();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            onRoutingFailure();
        }

    }

    public void onStartWebGeocodeTask() {
        mPlzWaitDialogController.showPleaseWaitDialogFragment();
    }

    /**
     * The map and the marker records are cleared even when addresses is null, so a failed search
     * also removes earlier markers.
     */
    public void onWebGeocodeTaskDone(List<Address> addresses) {
        mPlzWaitDialogController.dismissPleaseWaitDialogFragment();

        mGoogleMap.clear();
        mMarkerInfoWindowAdapter.clear();

        if (addresses == null) {
            return;
        }

        // Places one marker per result, then fits the camera around them and the user.
        ArrayList<LatLng> placesll = showPlaceMarkers(addresses);

        zoonToShowMeAndPlaces(placesll);

        Toast.makeText(this, getString(R.string.find_place_done_tips), Toast.LENGTH_LONG).show();

        Toast.makeText(this, getString(R.string.find_place_done_tips), Toast.LENGTH_LONG).show();
    }

    public void onZoomIn(View view) {
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void onZoomOut(View view) {
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Also removes the marker's type record, unlike showEndMarker, which only removes the marker
     * from the map.
     */
    public void removeEndMarker() {
        if (mEndMarker != null) {
            mEndMarker.remove();
            mMarkerInfoWindowAdapter.eliminateRecordOfMarker(mEndMarker);
        }
    }

    public void removeNowMarker() {
        if (mNowMarker != null) {
            mNowMarker.remove();
        }
    }

    /**
     * The map's own zoom and my-location buttons are turned off; onZoomIn, onZoomOut and onFindMe
     * move the camera instead. Listeners are registered before the permission check, so taps still
     * work when the my-location layer stays off.
     */
    @SuppressLint("MissingPermission")
    public void setUpMap(GoogleMap googleMap) {
        UiSettings settings = googleMap.getUiSettings();

        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        googleMap.setOnMapClickListener(this);
        googleMap.setInfoWindowAdapter(mMarkerInfoWindowAdapter);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        // Either fine or coarse location permission is enough to enable the my-location layer. The
        // check goes through PermissionHelper, hence the lint suppression.
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Each snippet shows the distance from the user in the unit setting: 5000 m becomes 5.0 km, or
     * 5.0 * 0.621 = 3.1 miles when not metric. mGeoMarkers is replaced on each call, and the
     * returned positions feed the camera fit.
     */
    public ArrayList<LatLng> showPlaceMarkers(List<Address> addresses) {
        ArrayList<LatLng> placesll = new ArrayList<>();
        mGeoMarkers = new ArrayList<>();

        double d;
        for (Address address : addresses) {

            LatLng ll = new LatLng(address.getLatitude(), address.getLongitude());
            d = distanceFromMe(ll.latitude, ll.longitude);
            d = (float) (d / 1000);

            placesll.add(ll);

            String unit;
            if (Util.isMetric(this)) {
                unit = getString(R.string.km);
            } else {
                d = d * 0.621;
                unit = getString(R.string.miles);
            }
            Marker geoMarker = mGoogleMap.addMarker(new MarkerOptions().position(ll).title(address.getFeatureName())
                    .snippet(Util.formatDecimal(d, 1) + " " + unit)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
            mMarkerInfoWindowAdapter.recordTypeOfMarker(geoMarker, PLACE);
            geoMarker.showInfoWindow();
            mGeoMarkers.add(geoMarker);
        }
        return placesll;
    }

}
