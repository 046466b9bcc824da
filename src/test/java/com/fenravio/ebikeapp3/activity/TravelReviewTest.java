/*
 * Robolectric tests of the ride review screen, all run on one recorded ride built in setup. The
 * ride has two paths of points spanning noon with speed, cadence and power data, three spots in
 * time order, and a picture with a real thumbnail file for the middle spot. Ninety-nine spots of
 * another ride are stored first, so this ride's spots have ids 100 to 102, which the map test pins
 * for the bridge. The tests drive the map, timeline, elevation and more tabs by clicking their tab
 * views and idling the main looper. They wait with Idle.until where the screen loads in the
 * background or fetches elevations from the web services.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravio.ebikeapp3.Idle;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.MediaBean;
import com.fenravio.ebikeapp3.db.bean.PathBean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.MediaDbHandler;
import com.fenravio.ebikeapp3.db.handler.PathDbHandler;
import com.fenravio.ebikeapp3.db.handler.PointDbHandler;
import com.fenravio.ebikeapp3.db.handler.RideDataDbHandler;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.db.handler.TravelRecordDbHandler;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class TravelReviewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private WebServicesStandIn services;
    /**
     * The ride with its id filled in after insert; it is passed to the review screen as an extra.
     */
    private TravelRecordBean ride;

    @Before
    public void aRecordedRide() throws Exception {
        services = new WebServicesStandIn();
        // Elevations the screen fetches come from these services, and WebServicesStandIn.height
        // gives the expected value for a point.
        Constants.GOOGLE_MAPS_URL = services.url();

        // spots of an earlier ride, so this ride's spots have three-digit ids
        for (int i = 0; i < 99; i++) {
            // Ride id 0, so none of these spots belong to the ride under review.
            spot(0, "earlier", 0, 0, "2024-04-01 10:00:00");
        }
        ride = new TravelRecordBean();
        ride.setName("Lake loop");
        // 12345 metres, shown as 12.3 km on the spot browser and on the more tab.
        ride.setDistance(12345);
        ride.setId(new TravelRecordDbHandler(context).insert(ride));
        // two paths over noon, as the recorder writes them; no elevations yet
        path(new String[]{"11:45:00", "11:55:00", "12:05:00"}, 25.030, new double[]{10, 12, 30}, new int[]{60, 70, 80});
        path(new String[]{"12:10:00", "12:15:00"}, 25.040, new double[]{25, 35}, new int[]{75, 85});
        spot(ride.getId(), "Viewpoint", 25.031, 2100, "2024-05-01 11:50:00");
        long cafe = spot(ride.getId(), "Cafe", 25.035, 6400, "2024-05-01 12:07:00");
        // the cafe has a picture, whose thumbnail its marker shows
        MediaBean picture = new MediaBean();
        picture.setSpotId(cafe);
        picture.setFileName("cafe.jpg");
        picture.setThumbnailFileName("cafe_thumb.jpg");
        new MediaDbHandler(context).insert(picture);
        Bitmap thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cafe_thumb.jpg"))) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bridge sits at the ride's full distance.
        spot(ride.getId(), "Bridge", 25.041, 12345, "2024-05-01 12:14:00");
    }

    @After
    public void stopTheServices() {
        services.stop();
    }

    private void path(String[] times, double lat, double[] speeds, int[] cadences) {
        PathBean path = new PathBean();
        path.setTravelRecordId(ride.getId());
        long pathId = new PathDbHandler(context).insert(path);
        for (int i = 0; i < times.length; i++) {
            PointBean point = new PointBean();
            point.setPathId(pathId);
            // Each time gets the same date prefix the spots use, so points and spots compare in
            // one format.
            point.setTime("2024-05-01 " + times[i]);
            // Point i lies at lat + i*0.001 and 121.56 + i*0.001, so the second path's last point
            // is at 25.041, 121.561.
            point.setLatlng(new LatLng(lat + i * 0.001, 121.56 + i * 0.001));
            RideDataBean data = new RideDataBean();
            data.setPointId(new PointDbHandler(context).insert(point));
            data.setSpeed(speeds[i]);
            data.setCadence(cadences[i]);
            // Power and assist level are the same at every point; only speed and cadence vary.
            data.setHpower(100);
            data.setLevel(2);
            // Each point gets one ride data row, linked by the id its insert returned.
            new RideDataDbHandler(context).insert(data);
        }
    }

    /**
     * All spots share longitude 121.56 and a rating of 4; the id the database gave is returned.
     */
    private long spot(long rideId, String name, double lat, float distance, String time) {
        SpotBean spot = new SpotBean();
        spot.setTravelRecordId(rideId);
        spot.setName(name);
        spot.setLatlng(new LatLng(lat, 121.56));
        spot.setCumulativeDistance(distance);
        spot.setTime(time);
        spot.setRatting(4);
        return new SpotDbHandler(context).insert(spot);
    }


    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Series labels in chart order, so a test can compare which series the chart shows and in what
     * order.
     */
    private List<String> labels(List<ILineDataSet> sets) {
        List<String> labels = new ArrayList<>();
        for (ILineDataSet set : sets) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    @Test
    public void theReviewShowsThePathsAndSpotsOnTheMapAndTheSpotsInTimeOrder() {
        TravelReviewActivity activity = Robolectric.buildActivity(TravelReviewActivity.class, new Intent(context,
                TravelReviewActivity.class).putExtra(TravelReviewActivity.NAME_TRAVLE_RECORD_BEAN, ride)).setup().get();
        Fragment mapMode = activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag");
        GoogleMap map = ((SupportMapFragment) mapMode.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers are added after setup returns; five means the start marker, the end marker and
        // the three spots.
        Idle.until(() -> map.getMarkers().size() == 5);

        // each path is drawn without its last point; start and end markers, then one per spot
        assertEquals(2, map.getPolylines().size());
        // The first path's three points are drawn as two.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(25.030, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // The end marker is at 25.040, the second path's first point, since its last point at
        // 25.041 is not drawn.
        assertEquals(25.040, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        List<Bean> spots = new SpotDbHandler(context).queryByTravelId(ride.getId());
        Marker bridge = null;
        // Spot markers carry the spot id as their title, which is how the bridge's marker is
        // found.
        for (Marker marker : map.getMarkers().subList(2, 5)) {
            if (marker.getTitle().equals(String.valueOf(spots.get(2).getId()))) {
                bridge = marker;
            }
        }
        // 99 earlier spots plus the two spots before it make the bridge's id 102, so the marker
        // title differs from its position in the list.
        assertEquals(102, spots.get(2).getId());

        map.clickMarker(bridge);
        ShadowLooper.idleMainLooper();
        Fragment browser = activity.getSupportFragmentManager().findFragmentByTag("browsertag");
        assertEquals("Bridge", text(browser.getView(), R.id.fsb_spot_name));
        // 12345 metres, shown in kilometres to one decimal.
        assertEquals("12.3", text(browser.getView(), R.id.fsb_distance));
        assertEquals("km", text(browser.getView(), R.id.fsb_unit));
        browser.getView().findViewById(R.id.fsb_root).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("Bridge", ((SpotBean) review.getParcelableExtra(SpotReviewActivity.EXTRA_SPOTBEAN)).getName());

        // the spot review reports the spot edited: its new marker takes the old one's place
        shadowOf(activity).receiveResult(review, Activity.RESULT_OK, new Intent()
                .putExtra(SpotReviewActivity.EXTRA_HAS_BEEN_EDITED_SPOTBEAN, (SpotBean) spots.get(2))
                .putExtra(SpotReviewActivity.EXTRA_HAS_BEEN_EDITED_POS, review.getIntExtra(SpotReviewActivity.EXTRA_POS, -1)));
        // The count is five again, so the edited spot's old marker was removed and not kept beside
        // the new one.
        Idle.until(() -> map.getMarkers().size() == 5);
        map.clickMarker(map.getMarkers().get(4));
        ShadowLooper.idleMainLooper();
        // The browser's previous-spot button leads from the spot on the last marker to the cafe.
        activity.getSupportFragmentManager().findFragmentByTag("browsertag").getView().findViewById(R.id.fsb_spot_last).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cafe", text(activity.getSupportFragmentManager().findFragmentByTag("browsertag").getView(), R.id.fsb_spot_name));

        activity.findViewById(R.id.atr_tab_time).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView timeline = activity.findViewById(R.id.frtm_list);
        // Only this ride's three spots, in time order.
        assertEquals(3, timeline.getAdapter().getItemCount());
        assertEquals("Viewpoint", text(timeline.getChildAt(0), R.id.ltm_place_name));
        // The cafe's time of 12:07:00 is shown as hours and minutes.
        assertEquals("12:07", text(timeline.getChildAt(1), R.id.ltm_time));
        // Row 2 is scrolled into view before it is read through its view holder.
        timeline.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Bridge", text(timeline.findViewHolderForAdapterPosition(2).itemView, R.id.ltm_place_name));
    }

    @Test
    public void aTimelineRowScrolledInShowsItsOwnSpotsPictureOrNone() {
        // four more spots after the bridge, none with a picture
        for (int i = 0; i < 4; i++) {
            // Stops at 12:20 to 12:23, 500 metres apart from 13000, give the timeline more rows
            // than fit at once.
            spot(ride.getId(), "Stop " + i, 25.042 + i * 0.001, 13000 + i * 500, "2024-05-01 12:2" + i + ":00");
        }
        TravelReviewActivity activity = Robolectric.buildActivity(TravelReviewActivity.class, new Intent(context,
                TravelReviewActivity.class).putExtra(TravelReviewActivity.NAME_TRAVLE_RECORD_BEAN, ride)).setup().get();
        activity.findViewById(R.id.atr_tab_time).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView timeline = activity.findViewById(R.id.frtm_list);
        // the cafe's picture comes (Picasso hands its loads to the main thread a fifth of a second apart)
        Idle.until(() -> {
            // Advancing the clock 10 ms per try lets the spaced Picasso deliveries reach the main
            // thread.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Row 1 is the cafe, the only spot with a picture.
            return picture(timeline.getChildAt(1)) != null;
        });

        // the rows scrolled out are bound again to the spots scrolled in
        for (int step = 0; step < 6; step++) {
            // Each step scrolls 150 pixels to the right, so rows leave the view and are bound to
            // later spots.
            timeline.scrollBy(150, 0);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < timeline.getChildCount(); i++) {
                View row = timeline.getChildAt(i);
                // A rebound row must not keep the picture it showed before, so every row but the
                // cafe's has none.
                if (!text(row, R.id.ltm_place_name).equals("Cafe")) assertNull(picture(row));
            }
        }
    }

    /**
     * Null when the row's image view shows nothing.
     */
    private static Drawable picture(View row) {
        return ((ImageView) row.findViewById(R.id.ltm_pic)).getDrawable();
    }

    @Test
    public void theReviewFetchesMissingElevationsAndShowsTheProfileTotalsAndPickedSeries() {
        TravelReviewActivity activity = Robolectric.buildActivity(TravelReviewActivity.class, new Intent(context,
                TravelReviewActivity.class).putExtra(TravelReviewActivity.NAME_TRAVLE_RECORD_BEAN, ride)).setup().get();
        PointDbHandler points = new PointDbHandler(context);
        List<Bean> paths = new PathDbHandler(context).queryWhereTravelIdIs(ride.getId());
        // The test waits until the second path's second point, at 25.041, 121.561, has a non-zero
        // elevation.
        Idle.until(() -> ((PointBean) points.queryWherePathIdIs(paths.get(1).getId()).get(1)).getElevation() != 0);
        PointBean last = (PointBean) points.queryWherePathIdIs(paths.get(1).getId()).get(1);
        assertEquals(WebServicesStandIn.height(25.041, 121.561), last.getElevation(), 0.01);

        activity.findViewById(R.id.atr_tab_elev).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView profile = activity.findViewById(R.id.frem_recycle_view);
        // One profile row per spot.
        Idle.until(() -> profile.getChildCount() == 3);
        SpotBean cafe = (SpotBean) new SpotDbHandler(context).queryByTravelId(ride.getId()).get(1);
        assertEquals(WebServicesStandIn.height(25.035, 121.56), cafe.getElevation(), 0.01);
        // The profile shows the spot's elevation truncated to a whole number.
        assertEquals(String.valueOf((int) cafe.getElevation()), text(profile.getChildAt(1), R.id.lem_elevation));

        activity.findViewById(R.id.atr_tab_more).performClick();
        ShadowLooper.idleMainLooper();
        // From the first point at 11:45 to the last at 12:15 is thirty minutes, with the gap from
        // 12:05 to 12:10 included.
        assertEquals("00:30:00", ((TextView) activity.findViewById(R.id.frm_spend_time_value)).getText().toString());
        assertEquals("12.3", ((TextView) activity.findViewById(R.id.frm_distance_value)).getText().toString());
        // The mean of the five point speeds: (10+12+30+25+35)/5 = 22.4.
        assertEquals("22.4", ((TextView) activity.findViewById(R.id.frm_avg_speed_value)).getText().toString());
        assertEquals("km/h", ((TextView) activity.findViewById(R.id.frm_avg_speed_unit)).getText().toString());
        // The mean of the five cadences: (60+70+80+75+85)/5 = 74.
        assertEquals("74", ((TextView) activity.findViewById(R.id.frm_avg_cadence_value)).getText().toString());
        BarData speeds = ((BarChart) activity.findViewById(R.id.frm_chart1)).getData();
        assertEquals(40f, speeds.getDataSets().get(0).getEntryForIndex(2).getVal(), 0);
        LineChart complex = activity.findViewById(R.id.frm_chart0);
        // The combined chart starts with all four series.
        assertEquals(List.of("elevation", "speed", "cadence", "human power"), labels(complex.getData().getDataSets()));

        activity.findViewById(R.id.frm_chart0_setting).performClick();
        ShadowLooper.idleMainLooper();
        // The series-choice dialog is found by its fragment tag.
        DialogFragment select = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rd");
        ((CheckBox) select.getDialog().findViewById(R.id.dds_cadence)).setChecked(false);
        // Dismissing applies the choice: unchecking cadence removes that series and keeps the
        // others in order.
        select.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("elevation", "speed", "human power"), labels(complex.getData().getDataSets()));
        // Speed has one entry per point, five across both paths.
        assertEquals(5, complex.getData().getDataSets().get(1).getEntryCount());
    }
}
