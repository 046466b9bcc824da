/*
 * Shows one recorded trip in four tabbed modes (map, timeline, elevation, and a statistics page),
 * each a fragment swapped into the same container. onCreate reads the trip from the launching
 * intent, opens the map mode, then walks every path, point and ride-data row of the trip in the
 * database. That walk fills the shared statistics fields (bucket counts, averages, maxima, start
 * and end points) that showMoreModeFragment later hands to the statistics fragment. If any point
 * lacks an elevation and the device is online, elevations are fetched in chunks and written back
 * to the database. Spot edits made in the spot review screen come back through onActivityResult,
 * which reloads the spots, notifies visible fragments and recomputes the trip's average rating.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.callbacker.OnDemandReviewSpotCallbacker;
import com.fenravio.ebikeapp3.callbacker.SpotBeansSourcer;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.RideDataDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.ReviewElevationModeFragment;
import com.fenravio.ebikeapp3.fragment.ReviewMapModeFragment;
import com.fenravio.ebikeapp3.fragment.ReviewMoreModeFragment;
import com.fenravio.ebikeapp3.fragment.ReviewTimeModeFragment;
import com.fenravio.ebikeapp3.fragment.dialog.RideDataSelectDialogFragment;
import com.fenravio.ebikeapp3.module.polylineencoder.PolylineEncoder;
import com.fenravio.ebikeapp3.module.polylineencoder.Track;
import com.fenravio.ebikeapp3.module.polylineencoder.Trackpoint;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.ThreeDimension;
import com.fenravio.ebikeapp3.module.util.MaxAndAvgHelper;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.FetchElevationByLocationsEncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelReviewActivity extends FragmentActivity implements OnDemandReviewSpotCallbacker,
        SpotBeansSourcer, RideDataSelectDialogFragment.OnRideDataSelectListener {

    private static final String TAG = "TravelReviewActivity";

    /**
     * Intent extra key under which the caller must put the parcelable TravelRecordBean; onCreate
     * reads it without a null check and every database query here uses its id.
     */
    public static final String NAME_TRAVLE_RECORD_BEAN = "nametravlerecordbean";

    /**
     * Fragment tags let showMapModeFragment and showTimeModeFragment find a fragment already held
     * by the fragment manager instead of building a new one.
     */
    private static final String MAP_FRAGMENT_TAG = "map_fragment_tag";
    private static final String TIMELINE_FRAGMENT_TAG = "timeline_fragment_tag";
    private static final String ELEV_FRAGMENT_TAG = "elev_fragment_tag";
    private static final String MORE_FRAGMENT_TAG = "more_fragment_tag";

    private TextView mTabMap;
    private TextView mTabTimeline;
    private TextView mTabElev;
    private TextView mTabMore;

    private TravelRecordBean mTravelBean;

    private ReviewMapModeFragment mMapFragment;
    private ReviewTimeModeFragment mTimelineFragment;
    private ReviewElevationModeFragment mElevationFragment;
    private ReviewMoreModeFragment mMoreModeFragment;

    /**
     * Which tab is active; the tab click handlers compare against it so a click on the current tab
     * does nothing.
     */
    public enum MODE {
        MAP,
        TIME,
        ELEVATION,
        MORE
    }

    private MODE mode;

    /**
     * Spots of this trip, handed to fragments through getSpotBeans and reloaded from the database
     * after a spot is edited.
     */
    private List<Bean> mSpotBeans;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_SPOT_REVIEW = 1;

    /**
     * Opens the spot review screen for one spot; the position travels with it so the edited spot
     * can be matched back to the same index when the result returns.
     */
    @Override
    public void onDemandReviewSpot(SpotBean spotBean, int pos) {
        Intent intent = new Intent(this, SpotReviewActivity.class);
        intent.putExtra(SpotReviewActivity.EXTRA_SPOTBEAN, spotBean);
        intent.putExtra(SpotReviewActivity.EXTRA_POS, pos);
        startActivityForResult(intent, REQUEST_SPOT_REVIEW);
    }

    @Override
    public List<Bean> getSpotBeans() {
        return mSpotBeans;
    }

    /**
     * Acts only on a successful spot review; a returned position of -1 means no edited position
     * came back, so nothing is refreshed or re-rated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_SPOT_REVIEW) {
                SpotBean hasBeenEditSpotBean = (SpotBean) data.getParcelableExtra(SpotReviewActivity.EXTRA_HAS_BEEN_EDITED_SPOTBEAN);
                int resultPos = data.getIntExtra(SpotReviewActivity.EXTRA_HAS_BEEN_EDITED_POS, -1);
                if(resultPos != -1) {
                    refreshBeenEditSpotBean(hasBeenEditSpotBean, resultPos);
                    updateTravelRatings();
                }
            }
        }
    }

    /**
     * Reloads all spots from the database rather than patching the list, then tells only the mode
     * fragments that are currently visible; hidden or never-created fragments are skipped.
     */
    private void refreshBeenEditSpotBean(SpotBean spotBean, int pos) {
        Log.d(TAG, "refreshBeenEditSpotBean pos = " + pos + " spotBean = " + spotBean);
        mSpotBeans = loadSpotBeans();
        if(mMapFragment != null && mMapFragment.isVisible()) {
            mMapFragment.oneOfspotBeanHasBeenEdited(spotBean, pos);
        }
        if(mTimelineFragment != null && mTimelineFragment.isVisible()) {
            mTimelineFragment.oneOfspotBeanHasBeenEdited(spotBean, pos);
        }
        if(mElevationFragment != null && mElevationFragment.isVisible()) {
            mElevationFragment.oneOfspotBeanHasBeenEdited(spotBean, pos);
        }
    }


    /**
     * Must run before any mode is shown, since setupTabImage recolours these views.
     */
    private void initViews() {
        mTabMap = (TextView) findViewById(R.id.atr_tab_map);
        mTabTimeline = (TextView) findViewById(R.id.atr_tab_time);
        mTabElev = (TextView) findViewById(R.id.atr_tab_elev);
        mTabMore = (TextView) findViewById(R.id.atr_tab_more);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_review);
        initViews();

        // The trip must be read before doMapMode and loadSpotBeans, because both build from its
        // id.
        mTravelBean = (TravelRecordBean) getIntent().getParcelableExtra(NAME_TRAVLE_RECORD_BEAN);

        // mode starts out null, so this first call always passes the early return and shows the
        // map fragment.
        doMapMode();
        mSpotBeans = loadSpotBeans();



        PathDbHandler pathDbHandler = new PathDbHandler(TravelReviewActivity.this);
        PointDbHandler pointDbHandler = new PointDbHandler(TravelReviewActivity.this);
        RideDataDbHandler rideDataDbHandler = new RideDataDbHandler(TravelReviewActivity.this);

        MaxAndAvgHelper maxAndAvgCadenceHelper = new MaxAndAvgHelper();
        MaxAndAvgHelper maxAndAvgSpeedHelper = new MaxAndAvgHelper();
        MaxAndAvgHelper maxAndAvgHpowerHelper = new MaxAndAvgHelper();

        // Paths, then their points, then each point's ride data are loaded in query order; the
        // first and last points seen become the trip's start and end.
        List<Bean> pathBeans = pathDbHandler.queryWhereTravelIdIs(mTravelBean.getId());



        // rideDatas gets exactly one entry per point appended to pointDatas, so the two lists stay
        // index-aligned.
        rideDatas = new ArrayList<>();
        pointDatas = new ArrayList<>();

        for(Bean bean : pathBeans) {
            PathBean pathBean = (PathBean) bean;
            List<Bean> pointBeans = pointDbHandler.queryWherePathIdIs(pathBean.getId());
            for(Bean bean1 : pointBeans) {
                PointBean pointBean = (PointBean) bean1;

                pointDatas.add(pointBean);
                List<Bean> rideDataBeans = rideDataDbHandler.queryWherePointIdIs(pointBean.getId());

                RideDataBean rideDataBean = null;
                // Only the first ride-data row of a point is used; its values feed the helpers and
                // the bucket arrays.
                if(rideDataBeans != null && rideDataBeans.size() > 0) {
                    rideDataBean = (RideDataBean) rideDataBeans.get(0);
                    rideDatas.add(rideDataBean);
                    maxAndAvgCadenceHelper.addSample(rideDataBean.getCadence());
                    maxAndAvgSpeedHelper.addSample(rideDataBean.getSpeed());
                    maxAndAvgHpowerHelper.addSample(rideDataBean.getHpower());
                    cumulativeSpeedQuantity(rideDataBean.getSpeed());
                    cumulativeCadenceQuantity(rideDataBean.getCadence());

                    String model = rideDataBean.getModel();
                    // Rows whose model is JR1 or JF1 count their level in the four-slot PSE0
                    // histogram; every other row, including one with a null model, uses the
                    // five-slot level histogram.
                    if(model != null && (model.equals("JR1") || model.equals("JF1"))) {
                        cumulativePSE0Quantity(rideDataBean.getLevel());
                    } else {
                        cumulativeLevelQuantity(rideDataBean.getLevel());
                    }

                } else {
                    // A point without ride data gets an empty placeholder bean to keep the lists
                    // aligned, but it adds nothing to averages, maxima or buckets.
                    Log.e(TAG, "rideDataBean is null at point pb = " + pointBean);
                    rideDataBean = new RideDataBean();
                    rideDatas.add(rideDataBean);
                }

                if(startPointBean == null) {
                    startPointBean = pointBean;
                }
                endPointBean = pointBean;
            }
        }

        avgCadence = maxAndAvgCadenceHelper.getAvg();
        avgHPower = maxAndAvgHpowerHelper.getAvg();
        avgSpeed = maxAndAvgSpeedHelper.getAvg();

        maxCadence = maxAndAvgCadenceHelper.getMax();
        maxHPower = maxAndAvgHpowerHelper.getMax();
        maxSpeed = maxAndAvgSpeedHelper.getMax();

        // spendTime keeps its default "-" when the trip has no points or when either time string
        // fails to parse.
        if(startPointBean != null && endPointBean != null) {
            String startTimeStr = startPointBean.getTime();
            String endTimeStr = endPointBean.getTime();
            try {
                spendTime = computeSpendTime(startTimeStr, endTimeStr);
                Log.d(TAG, "spendTime = " + spendTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A single point with zero elevation makes the whole point list count as missing, so every
        // point is requested again.
        if(!doesHaveElevationData()) {
            if(Util.isOnline(TravelReviewActivity.this)) {

                // Request missing elevations in chunks of points
                List<List<Bean>> subLists = new ArrayList<>();
                // Chunks of 1000 points, each sent as its own task; for example 2500 points give
                // sublists [0,1000), [1000,2000) and [2000,2500).
                final int step = 1000;
                for(int i = 0; i < pointDatas.size(); i += step) {
                    // subList returns views over pointDatas, so the PointBean objects updated by
                    // the callback are the same ones later used for elevation gain.
                    subLists.add(pointDatas.subList(i, Math.min(i + step , pointDatas.size())));
                }
                for(List<Bean> list : subLists) {
                    FetchElevationByLocationsEncTask task = new FetchElevationByLocationsEncTask(
                            new FetchElevationByLocationsEncTask.OnElevationTaskDoneListener() {
                                @Override
                                public void onElevationTaskDone(ElevationInfo elevationInfo) {
                                    // A null result or an empty elevation list leaves that chunk's
                                    // points and database rows unchanged.
                                    if(elevationInfo == null) {
                                        return;
                                    }
                                    if(elevationInfo.getThreeDimensions().size() == 0) {
                                        return;
                                    }

                                    updatePointBean(pointDbHandler, list, elevationInfo);
                                }
                            });
                    task.execute(createTrackEncode(list));
                }
            } else {
                Toast.makeText(this, "Can not show ride data due to the network problem.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * All points of the trip in path order, filled in onCreate; also the source for the elevation
     * chunks and the elevation gain.
     */
    private List<Bean> pointDatas;

    /**
     * Pairs the i-th point of a chunk with the i-th returned elevation, stopping at the shorter of
     * the two lists, and writes each updated point back to the database as it goes.
     */
    private void updatePointBean(PointDbHandler pointDbHandler, List<Bean> pointBeans,
                                ElevationInfo elevationInfo) {
        Log.d(TAG, "updatePointBean , list size = " + pointBeans.size()
                + " elevationInfo size = " + elevationInfo.getThreeDimensions().size());
        List<ThreeDimension> locs = elevationInfo.getThreeDimensions();
        for(int i = 0; i < pointBeans.size() && i < locs.size(); i++) {
            PointBean pb = (PointBean) pointBeans.get(i);
            pb.setElevation((float) locs.get(i).getElevation());
            pointDbHandler.update(pb);
        }
    }

    /**
     * Builds a track from the chunk's latitude and longitude pairs and returns the "encodedPoints"
     * entry of the encoder's result map, which is the string the elevation task receives.
     */
    private String createTrackEncode(List<Bean> list) {
        Track track = new Track();
        for(Bean bean : list) {
            PointBean pointBean = (PointBean) bean;
            track.addTrackpoint(new Trackpoint(pointBean.getLatlng().latitude, pointBean.getLatlng().longitude));
        }
        return (String) PolylineEncoder.createEncodings(track, 17, 1).get("encodedPoints");
    }

    /**
     * True only when no point has an elevation of exactly 0; an empty point list also returns
     * true, so no fetch starts.
     */
    private boolean doesHaveElevationData() {
        int withoutElevation = 0;
        for(Bean bean : pointDatas) {
            PointBean pointBean = (PointBean) bean;
            if(pointBean.getElevation() == 0) {
                withoutElevation++;
            }
        }
        return withoutElevation <= 0;
    }

    /**
     * Statistics filled while scanning points in onCreate and read by showMoreModeFragment.
     */
    private List<Bean> rideDatas;
    private PointBean startPointBean, endPointBean;
    /**
     * Stays "-" unless computeSpendTime succeeds.
     */
    private String spendTime = "-";
    /**
     * Histogram slot counts: 13 speed buckets of width 5, 20 cadence buckets of width 10, 5 level
     * slots and 4 PSE0 slots.
     */
    private double[] speedQuantity = new double[13];
    private double[] cadenceQuantity = new double[5 * 4];
    private int[] levelQuantity = new int[5];
    private int[] pse0ModeQuantity = new int[4];
    private double avgCadence, avgHPower, avgSpeed;
    private double maxCadence, maxHPower, maxSpeed;

    private List<Bean> loadSpotBeans() {
        SpotDbHandler spotDbHandler = new SpotDbHandler(TravelReviewActivity.this);
        return spotDbHandler.queryByTravelId(mTravelBean.getId());
    }

    /**
     * Also called from onCreate, so it shares the same early return and tab recolouring as the
     * click handlers.
     */
    private void doMapMode() {
        if(mode == MODE.MAP) {
            return;
        }
        mode = MODE.MAP;
        showMapModeFragment();
        setupTabImage(mode);
    }

    /**
     * Resets all four tab labels to white first, so exactly one label ends up blue for the given
     * mode.
     */
    private void setupTabImage(MODE mode) {
        mTabMap.setTextColor(getResources().getColor(R.color.white));
        mTabTimeline.setTextColor(getResources().getColor(R.color.white));
        mTabElev.setTextColor(getResources().getColor(R.color.white));
        mTabMore.setTextColor(getResources().getColor(R.color.white));
        switch (mode) {
            case MAP:
                mTabMap.setTextColor(getResources().getColor(R.color.main_blue));
                break;
            case TIME:
                mTabTimeline.setTextColor(getResources().getColor(R.color.main_blue));
                break;
            case ELEVATION:
                mTabElev.setTextColor(getResources().getColor(R.color.main_blue));
                break;
            case MORE:
                mTabMore.setTextColor(getResources().getColor(R.color.main_blue));
                break;
            default:
                break;
        }
    }

    /**
     * replace removes whatever mode fragment is in the container; the tag is what lets a later
     * call find this fragment again.
     */
    private void showMapModeFragment() {
        mMapFragment = (ReviewMapModeFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if(mMapFragment == null) {
            mMapFragment = ReviewMapModeFragment.newInstance(mTravelBean);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.atr_mode_root, mMapFragment, MAP_FRAGMENT_TAG);
        ft.commit();
    }

    private void showTimeModeFragment() {
        mTimelineFragment = (ReviewTimeModeFragment) getSupportFragmentManager().findFragmentByTag(TIMELINE_FRAGMENT_TAG);
        if(mTimelineFragment == null) {
            mTimelineFragment = ReviewTimeModeFragment.newInstance(mTravelBean);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.atr_mode_root, mTimelineFragment, TIMELINE_FRAGMENT_TAG);
        ft.commit();
    }

    /**
     * Unlike map and timeline, the fragment is added without a tag here, so the tag lookup above
     * does not find it again.
     */
    private void showElevationModeFragment() {
        mElevationFragment = (ReviewElevationModeFragment) getSupportFragmentManager().findFragmentByTag(ELEV_FRAGMENT_TAG);
        if(mElevationFragment == null) {
            mElevationFragment = ReviewElevationModeFragment.newInstance(mTravelBean);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.atr_mode_root, mElevationFragment);
        ft.commit();
    }

    /**
     * The statistics fragment is filled only when newly created, using values onCreate has already
     * computed; it is added without a tag.
     */
    private void showMoreModeFragment() {
        mMoreModeFragment = (ReviewMoreModeFragment) getSupportFragmentManager().findFragmentByTag(MORE_FRAGMENT_TAG);
        if(mMoreModeFragment == null) {
            mMoreModeFragment = new ReviewMoreModeFragment();

            mMoreModeFragment.setSpendTime(spendTime);

            float distance = mTravelBean.getDistance();
            // A stored distance of 0 is treated as not yet computed: the path lengths are summed
            // and that sum is written back to the travel record, even when it is 0.
            if(distance != 0) {
                mMoreModeFragment.setDistance(distance);
            } else {
                double distanceSum = getSumOfPathLength(mTravelBean.getId());
                updateTravelRecordLength(mTravelBean.getId(), distanceSum);
                if(distanceSum != 0) {
                    mMoreModeFragment.setDistance(distanceSum);
                }
            }

            mMoreModeFragment.setAvgCadence(avgCadence);
            mMoreModeFragment.setMaxCadence(maxCadence);
            mMoreModeFragment.setAvgPower(avgHPower);
            mMoreModeFragment.setMaxPower(maxHPower);
            mMoreModeFragment.setAvgSpeed(avgSpeed);
            mMoreModeFragment.setMaxSpeed(maxSpeed);

            // Each histogram is converted from counts to percentages in place before being passed
            // on.
            normalization(speedQuantity);
            mMoreModeFragment.setSpeedQuantity(speedQuantity);

            normalization(cadenceQuantity);
            mMoreModeFragment.setCadenceQuantity(cadenceQuantity);

            normalization(levelQuantity);
            mMoreModeFragment.setLevelQuantity(levelQuantity);

            normalization(pse0ModeQuantity);
            mMoreModeFragment.setPSE0Quantity(pse0ModeQuantity);

            mMoreModeFragment.setRideDatas(rideDatas);

            // Computed from pointDatas at this moment, so it reflects whatever elevations the
            // background fetches have already written.
            double elevationGain = computeElevationGain(pointDatas);
            mMoreModeFragment.setElevationGain(elevationGain);

            mMoreModeFragment.setPointDatas(pointDatas);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.atr_mode_root, mMoreModeFragment);
        ft.commit();
    }

    /**
     * Sums the stored length of every path belonging to the trip; a trip with no paths gives 0.
     */
    private double getSumOfPathLength(long travelId) {
        double sumOfDistance = 0;
        PathDbHandler pathDbHandler = new PathDbHandler(TravelReviewActivity.this);
        List<Bean> pathBeans = pathDbHandler.queryWhereTravelIdIs(travelId);
        for(Bean bean : pathBeans) {
            PathBean pathBean = (PathBean) bean;
            sumOfDistance += pathBean.getLength();
        }
        return sumOfDistance;
    }

    /**
     * Stores the mean spot rating on the travel record; for example ratings 4, 5 and 3 give 12 / 3
     * = 4.0.
     */
    private void updateTravelRatings() {
        Log.d(TAG, "updateTravelRatings");
        float totalRating = 0;
        for(Bean bean : mSpotBeans) {
            SpotBean spotBean = (SpotBean) bean;
            totalRating += spotBean.getRatting();
        }
        float avgRating = totalRating / mSpotBeans.size();
        TravelRecordDbHandler travelRecordDbHandler = new TravelRecordDbHandler(TravelReviewActivity.this);
        travelRecordDbHandler.updateRating(avgRating, mTravelBean.getId());
    }

    /**
     * Rewrites counts as whole percentages of their total, truncated; for example {1, 1, 1, 0, 0}
     * with sum 3 becomes {33, 33, 33, 0, 0}.
     */
    private void normalization(int [] datas) {
        float sum = 0;
        for(int i = 0; i < datas.length; i++) {
            sum += datas[i];
        }
        for(int i = 0; i < datas.length; i++) {
            datas[i] = (int)(datas[i]/sum * 100);
        }
    }

    /**
     * Rewrites counts as fractional percentages; for example {1, 3} with sum 4 becomes {25.0,
     * 75.0}.
     */
    private void normalization(double [] datas) {
        int sum = 0;
        for(int i = 0; i < datas.length; i++) {
            sum += datas[i];
        }
        // Empty buckets, as on a trip with no ride data, stay 0 instead of becoming 0/0.
        if(sum == 0) {
            return;
        }
        for(int i = 0; i < datas.length; i++) {
            datas[i] = datas[i]/sum * 100;
        }
    }

    /**
     * Persists a computed trip length under the given travel id.
     */
    private void updateTravelRecordLength(final long travelId, final double recordLength) {
        TravelRecordDbHandler travelRecordDbHandler = new TravelRecordDbHandler(TravelReviewActivity.this);
        travelRecordDbHandler.updateLength(recordLength, travelId);
    }

    /**
     * Both strings must match the pattern "yyyy-MM-dd HH:mm:ss", or ParseException reaches
     * onCreate; Math.abs makes the argument order irrelevant.
     */
    private String computeSpendTime(String startDateTime, String endDateTime) throws ParseException {
        Log.d(TAG, "startDateTime = " + startDateTime + " endDateTime = " + endDateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date startDate = formatter.parse(startDateTime);
        Date endDate = formatter.parse(endDateTime);

        long different = Math.abs(endDate.getTime() - startDate.getTime());


        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Whole days are dropped; only the hours within a day are shown
        different = different % daysInMilli;

        // Worked example: a difference of 5,405,000 ms gives 1 hour, then 30 minutes, then 5
        // seconds, formatted as "01:30:05".
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
    }

    /**
     * Adds only the rises between consecutive points and ignores descents; elevations 10, 15, 12,
     * 20 give 5 + 8 = 13. With fewer than two points the loop never runs and the result is 0.
     */
    private double computeElevationGain(List<Bean> pointBeans) {
        double totalGain = 0;

        for(int i = 0; i < pointBeans.size() - 1; i++) {
            PointBean pointBean1 = (PointBean) pointBeans.get(i);
            PointBean pointBean2 = (PointBean) pointBeans.get(i + 1);
            double elevtionGain = pointBean2.getElevation()
                    - pointBean1.getElevation();

            if(elevtionGain > 0) {
                totalGain += elevtionGain;
            }
        }

        return totalGain;
    }

    /**
     * Maps the levels 3, 15, 1 and 0 to slots 0 to 3 in that order; any other level is not
     * counted.
     */
    private void cumulativePSE0Quantity(int level) {
        if(level == 3) {
            pse0ModeQuantity[0]++;
        } else if(level == 15) {
            pse0ModeQuantity[1]++;
        } else if(level == 1) {
            pse0ModeQuantity[2]++;
        } else if(level == 0) {
            pse0ModeQuantity[3]++;
        }
    }

    /**
     * Levels 0 to 3 count in their own slot and anything outside that range goes to slot 4; level
     * 2 lands in slot 2, level 7 in slot 4.
     */
    private void cumulativeLevelQuantity(int level) {
        if(level < 0 || level > 3) {
            levelQuantity[4]++;
        } else {
            levelQuantity[level]++;
        }
    }

    /**
     * Buckets are 10 wide with the upper bound included: 95 goes to slot 9, exactly 90 to slot 8,
     * anything 10 or below (negatives too) to slot 0, and anything above 190 to slot 19.
     */
    private void cumulativeCadenceQuantity(int cadence) {
        if(cadence > 190) {
            cadenceQuantity[19]++;
        } else if(cadence > 180) {
            cadenceQuantity[18]++;
        } else if(cadence > 170) {
            cadenceQuantity[17]++;
        } else if(cadence > 160) {
            cadenceQuantity[16]++;
        } else if(cadence > 150) {
            cadenceQuantity[15]++;
        } else if(cadence > 140) {
            cadenceQuantity[14]++;
        } else if(cadence > 130) {
            cadenceQuantity[13]++;
        } else if(cadence > 120) {
            cadenceQuantity[12]++;
        } else if(cadence > 110) {
            cadenceQuantity[11]++;
        } else if(cadence > 100) {
            cadenceQuantity[10]++;
        } else if(cadence > 90) {
            cadenceQuantity[9]++;
        } else if(cadence > 80) {
            cadenceQuantity[8]++;
        } else if(cadence > 70) {
            cadenceQuantity[7]++;
        } else if(cadence > 60) {
            cadenceQuantity[6]++;
        } else if(cadence > 50) {
            cadenceQuantity[5]++;
        } else if(cadence > 40) {
            cadenceQuantity[4]++;
        } else if(cadence > 30) {
            cadenceQuantity[3]++;
        } else if(cadence > 20) {
            cadenceQuantity[2]++;
        } else if(cadence > 10) {
            cadenceQuantity[1]++;
        } else {
            cadenceQuantity[0]++;
        }
    }

    /**
     * Buckets are 5 wide with the lower bound included, checked from the top down; 12.5 lands in
     * slot 2, and 60 up to 65 inclusive in slot 12. A negative speed matches no branch and is not
     * counted.
     */
    private void cumulativeSpeedQuantity(double speed) {
        if(speed >= 60 && speed <= 65) {
            speedQuantity[12]++;
        } else if(speed >= 55) {
            speedQuantity[11]++;
        } else if(speed >= 50) {
            speedQuantity[10]++;
        } else if(speed >= 45) {
            speedQuantity[9]++;
        } else if(speed >= 40) {
            speedQuantity[8]++;
        } else if(speed >= 35) {
            speedQuantity[7]++;
        } else if(speed >= 30) {
            speedQuantity[6]++;
        } else if(speed >= 25) {
            speedQuantity[5]++;
        } else if(speed >= 20) {
            speedQuantity[4]++;
        } else if(speed >= 15) {
            speedQuantity[3]++;
        } else if(speed >= 10) {
            speedQuantity[2]++;
        }  else if(speed >= 5) {
            speedQuantity[1]++;
        }  else if(speed >= 0) {
            speedQuantity[0]++;
        }
    }

    /**
     * The four tab click handlers are bound by name to the tab views, presumably from the layout,
     * since none are referenced in this code.
     */
    public void onMapModeButtonClick(View view) {
        doMapMode();
    }

    public void onTimeModeButtonClick(View view) {
        if(mode == MODE.TIME) {
            return;
        }
        mode = MODE.TIME;
        showTimeModeFragment();
        setupTabImage(mode);
    }

    public void onElevModeButtonClick(View view) {
        if(mode == MODE.ELEVATION) {
            return;
        }
        mode = MODE.ELEVATION;
        showElevationModeFragment();
        setupTabImage(mode);
    }

    /**
     * Builds the statistics fragment before recording the mode, so the mode is set only after
     * showMoreModeFragment returns.
     */
    public void onMoreModeButtonClick(View view) {
        if(mode == MODE.MORE) {
            return;
        }
        showMoreModeFragment();
        mode = MODE.MORE;
        setupTabImage(mode);
    }

    public void onUpButtonClick(View view) {
        finish();
    }

    /**
     * Forwards the dialog's three choices to the statistics fragment; that field is assigned only
     * in showMoreModeFragment, so the statistics tab must have been opened first.
     */
    @Override
    public void onRideDataSelectDone(boolean pse0Low, boolean pse0Mid, boolean pse0High) {
        mMoreModeFragment.onRideDataSelectDone(pse0Low, pse0Mid, pse0High);
    }
}
