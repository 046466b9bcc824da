/*
 * Exercises the app's clients of remote services (routing, elevation, place search and weather)
 * against a local WebServicesStandIn server whose URL replaces the app's service constants before
 * each test. Every client's callbacks append to the shared heard list in arrival order, and
 * assertions read that list by position. Work runs on background threads: get() waits for it, and
 * idling the main looper delivers the callbacks posted there. The last test stops the server first
 * to drive each client into its failure path.
 */
package com.fenravio.ebikeapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;

import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.module.RideSuggest;
import com.fenravio.ebikeapp3.module.SlopeCalculator;
import com.fenravio.ebikeapp3.module.polylineencoder.PolylineEncoder;
import com.fenravio.ebikeapp3.module.polylineencoder.Track;
import com.fenravio.ebikeapp3.module.polylineencoder.Trackpoint;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;
import com.fenravio.ebikeapp3.module.routes.Route;
import com.fenravio.ebikeapp3.module.routes.Routing;
import com.fenravio.ebikeapp3.module.routes.RoutingListener;
import com.fenravio.ebikeapp3.module.routes.ThreeDimension;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.FetchElevationByLocationsEncTask;
import com.fenravio.ebikeapp3.task.FetchElevationByPathEncTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherHourForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import placesearch.GooglePlaceSearch;
import webservices.WebServicesStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, which the weather client reads for its unit and RideSuggest
     * reads for the rider's limits.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Every callback appends here, so an entry's position records the order in which answers
     * arrived; idleUntilHeard checks the exact size.
     */
    private final List<Object> heard = new ArrayList<>();
    private WebServicesStandIn services;

    @Before
    public void startTheServices() throws Exception {
        // Started anew for each test; both constants are static, so every client built afterwards
        // talks to this server.
        services = new WebServicesStandIn();
        Constants.GOOGLE_MAPS_URL = services.url();
        Constants.OPENWEATHERMAP_URL = services.url();
    }

    @After
    public void stopTheServices() {
        services.stop();
    }

    @Test
    public void aRouteBetweenTwoPointsComesWithItsPointsAndLength() throws Exception {
        LatLng from = new LatLng(25.03, 121.56);
        LatLng to = new LatLng(25.05, 121.53);
        Routing routing = new Routing(Routing.TravelMode.BIKING);
        routing.registerListener(routingListener());
        routing.execute(from, to);
        // get waits for the background routing to finish and returns its route, while the success
        // callback is delivered through the main looper, hence the idle.
        Route route = routing.get();
        ShadowLooper.idleMainLooper();

        // onRoutingStart is heard before the result, so the polyline is the second entry.
        assertEquals("start", heard.get(0));
        List<LatLng> points = ((PolylineOptions) heard.get(1)).getPoints();
        assertEquals(route.getPoints(), points);
        assertEquals(from.latitude, points.get(0).latitude, 1e-5);
        assertEquals(from.longitude, points.get(0).longitude, 1e-5);
        assertEquals(to.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(to.longitude, points.get(points.size() - 1).longitude, 1e-5);
        // the length is the length of the drawn points, in metres
        float along = 0;
        // distanceBetween writes the metres into d[0], so one array serves every segment.
        float[] d = new float[1];
        for (int i = 1; i < points.size(); i++) {
            Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude,
                    points.get(i).latitude, points.get(i).longitude, d);
            along += d[0];
        }
        // A one percent tolerance: a route of 5000 m may differ by 50 m.
        assertEquals(along, route.getLength(), along * 0.01);
    }

    @Test
    public void elevationAlongAPlannedRouteAndAtRecordedPointsComesInRequestOrder() throws Exception {
        double[][] recorded = {{25.030, 121.560}, {25.0312, 121.5631}, {25.0305, 121.5587}};
        // Passing heard::add as the callback records each ElevationInfo in the order the tasks
        // deliver it.
        FetchElevationByLocationsEncTask atPoints = new FetchElevationByLocationsEncTask(heard::add);
        atPoints.execute(encode(recorded));
        // Waiting here before the second task starts keeps the two results in request order.
        atPoints.get();
        // a planned route 2.2 km north over the hills, one sample every 22 m
        FetchElevationByPathEncTask alongRoute = new FetchElevationByPathEncTask(heard::add, 100);
        alongRoute.execute(encode(new double[][]{{25.03, 121.56}, {25.05, 121.56}}));
        alongRoute.get();
        // Both results wait on the main looper until this idle delivers them.
        ShadowLooper.idleMainLooper();

        List<ThreeDimension> at = ((ElevationInfo) heard.get(0)).getThreeDimensions();
        assertEquals(3, at.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(recorded[i][0], at.get(i).getLat(), 1e-5);
            assertEquals(recorded[i][1], at.get(i).getLng(), 1e-5);
            // WebServicesStandIn.height is the server's own terrain, so each point's elevation
            // must come back unchanged.
            assertEquals(WebServicesStandIn.height(recorded[i][0], recorded[i][1]), at.get(i).getElevation(), 0.01);
        }
        ElevationInfo route = (ElevationInfo) heard.get(1);
        List<ThreeDimension> along = route.getThreeDimensions();
        // The 100 given to the task is the number of samples along the path.
        assertEquals(100, along.size());
        assertEquals(25.03, along.get(0).getLat(), 1e-5);
        assertEquals(25.05, along.get(99).getLat(), 1e-5);
        for (int i = 1; i < along.size(); i++) {
            // The path runs due north, so latitudes must rise strictly from sample to sample.
            assertTrue(along.get(i).getLat() > along.get(i - 1).getLat());
        }
        SlopeCalculator slopes = new SlopeCalculator();
        slopes.processSlopeDatas(route);
        assertFalse(slopes.getSlopeSegments().isEmpty());
        // The bound holds for the server's terrain along this path; SlopeCalculator turns the
        // samples into grade segments and a maximum grade.
        assertTrue(slopes.getMaxGrade() > 15 && slopes.getMaxGrade() < 25);
    }

    @Test
    public void theElevationOfOneSpotIsAskedLongitudeFirst() {
        // Longitude goes first; swapping the arguments would ask for a different spot and give
        // another height.
        assertEquals(WebServicesStandIn.height(25.03, 121.56), Util.getElevationFromGoogleMaps(121.56, 25.03), 0.01);
        assertEquals(WebServicesStandIn.height(24.1, 120.7), Util.getElevationFromGoogleMaps(120.7, 24.1), 0.01);
    }

    @Test
    public void aPlaceSearchFindsPlacesNearAPointAndLoadsTheirPhoto() throws Exception {
        GooglePlaceSearch search = new GooglePlaceSearch(Constants.KEY);
        // Each search answer adds two entries, status then places, so the second search is awaited
        // at four.
        search.setListener((status, places, document) -> {
            heard.add(status);
            heard.add(places);
        });
        // The query is URL-encoded before it is handed over; 50000 is the radius in metres that
        // the distance check below holds the results to.
        search.search(URLEncoder.encode("bike shop", "UTF8"), "", false, "en", 25.03, 121.56, 50000);
        idleUntilHeard(2);
        search.searchNearby(25.03, 121.56, 50000, "cafe");
        idleUntilHeard(4);

        assertEquals("OK", heard.get(0));
        ArrayList<ContentValues> shops = (ArrayList<ContentValues>) heard.get(1);
        assertEquals(5, shops.size());
        float[] d = new float[1];
        for (ContentValues shop : shops) {
            assertTrue(shop.getAsString("Name").contains("bike shop"));
            Location.distanceBetween(25.03, 121.56, shop.getAsDouble("Latitude"), shop.getAsDouble("Longitude"), d);
            assertTrue(d[0] < 50000);
        }
        assertEquals("OK", heard.get(2));
        ContentValues cafe = ((ArrayList<ContentValues>) heard.get(3)).get(0);
        assertTrue(cafe.getAsString("Name").contains("cafe"));

        // The first cafe's photo reference is loaded at width 200, and the bitmap returned must
        // have that width.
        search.loadPhoto(cafe.getAsString("Photo"), 200, "", (picture, url) -> heard.add(picture));
        idleUntilHeard(5);
        assertEquals(200, ((Bitmap) heard.get(4)).getWidth());
    }

    @Test
    public void theWeatherInMetricAndImperialIsJudgedAgainstTheRidersThresholds() {
        // No unit has been stored yet, so this first client reports metric.
        WeatherClient client = WeatherContext.getInstance().createClient(context);
        CurrentWeather metric = currentWeather(client);
        client.getHourForecastWeather(new WeatherRequest(121.56, 25.03), new WeatherClient.HourForecastWeatherEventListener() {
            @Override public void onWeatherRetrieved(WeatherHourForecast forecast) { heard.add(forecast); }
            @Override public void onWeatherError(WeatherLibException e) { heard.add(e); }
            @Override public void onConnectionError(Throwable t) { heard.add(t); }
        });
        idleUntilHeard(1);
        WeatherHourForecast hours = (WeatherHourForecast) heard.get(0);
        // commit writes synchronously, so the client created next already sees imperial.
        prefs.edit().putString("key_weather_unit", "imperial").commit();
        CurrentWeather imperial = currentWeather(WeatherContext.getInstance().createClient(context));

        assertEquals("°C", metric.getUnit().tempUnit);
        assertEquals("°F", imperial.getUnit().tempUnit);
        // Fahrenheit from Celsius: 20 °C gives 20 × 9 / 5 + 32 = 68 °F.
        assertEquals(metric.weather.temperature.getTemp() * 9 / 5 + 32, imperial.weather.temperature.getTemp(), 0.1);
        // metric wind in km/h, imperial in mph
        assertEquals(metric.weather.wind.getSpeed() / 1.609344, imperial.weather.wind.getSpeed(), 0.1);
        assertTrue(hours.getHourForecast().size() > 1);
        // Forecast hours come in rising time order.
        assertTrue(hours.getHourForecast(1).timestamp > hours.getHourForecast(0).timestamp);

        // the defaults let both ride; a lower temperature or rain limit of the rider's does not
        WeatherPrefs metricPrefs = PrefsUtility.createWeatherPrefs("metric");
        WeatherPrefs imperialPrefs = PrefsUtility.createWeatherPrefs("imperial");
        assertTrue(RideSuggest.isShouldRide(metric.weather, prefs, metricPrefs));
        assertTrue(RideSuggest.isShouldRide(imperial.weather, prefs, imperialPrefs));
        assertTrue(RideSuggest.isShouldRide(hours.getHourForecast(0).weather, prefs, metricPrefs));
        // A maximum temperature equal to the current one, rounded, is already enough to turn the
        // metric verdict into the car icon.
        prefs.edit().putInt(metricPrefs.getTempMaxKey(), Math.round(metric.weather.temperature.getTemp()))
                .putFloat(imperialPrefs.getRainVolumeMaxKey(), imperial.weather.rain[1].getAmmount() / 2).commit();
        assertEquals(R.drawable.ic_directions_car_white_48dp, RideSuggest.giveBikeCarIcon(metric.weather, prefs, metricPrefs));
        // A rain limit of half the reported amount is exceeded whenever that amount is above zero,
        // so the imperial rider should not ride.
        assertFalse(RideSuggest.isShouldRide(imperial.weather, prefs, imperialPrefs));
    }

    @Test
    public void servicesThatCantBeReachedEndInTheCallersFailurePaths() throws Exception {
        // Stopped before any call, so no client can reach it.
        services.stop();

        Routing routing = new Routing(Routing.TravelMode.BIKING);
        routing.registerListener(routingListener());
        routing.execute(new LatLng(25.03, 121.56), new LatLng(25.05, 121.53));
        // Without an answer, get returns null rather than throwing.
        assertNull(routing.get());
        FetchElevationByPathEncTask elevation = new FetchElevationByPathEncTask(heard::add, 10);
        elevation.execute(encode(new double[][]{{25.03, 121.56}, {25.05, 121.56}}));
        elevation.get();
        // The failure callbacks wait on the main looper and arrive here in the order the tasks
        // finished.
        ShadowLooper.idleMainLooper();
        currentWeather(WeatherContext.getInstance().createClient(context));

        assertEquals("start", heard.get(0));
        assertEquals("failure", heard.get(1));
        // A failed elevation fetch still reports, with an empty ElevationInfo rather than nothing.
        assertEquals(0, ((ElevationInfo) heard.get(2)).getThreeDimensions().size());
        // currentWeather put the error back at the end of heard, which makes it the fourth entry.
        assertTrue(heard.get(3) instanceof Throwable);
        // 0 stands for no elevation yet, which the stand-in's land (100 to 300 m) never gives
        assertEquals(0, Util.getElevationFromGoogleMaps(121.56, 25.03), 0);
    }

    /**
     * Records start and failure as marker strings and success as the PolylineOptions itself.
     */
    private RoutingListener routingListener() {
        return new RoutingListener() {
            @Override public void onRoutingStart() { heard.add("start"); }
            @Override public void onRoutingSuccess(PolylineOptions options) { heard.add(options); }
            @Override public void onRoutingFailure() { heard.add("failure"); }
        };
    }

    private static String encode(double[][] points) {
        Track track = new Track();
        for (double[] point : points) {
            track.addTrackpoint(new Trackpoint(point[0], point[1]));
        }
        // Only the encoded point string is used from the map createEncodings returns.
        return (String) PolylineEncoder.createEncodings(track, 17, 1).get("encodedPoints");
    }

    // the current weather at the test's spot as the client reports it; a Throwable is heard on an error
    private CurrentWeather currentWeather(WeatherClient client) {
        // Entries already in heard are kept; the answer to this call is the first one after them.
        int before = heard.size();
        client.getCurrentCondition(new WeatherRequest(121.56, 25.03), new WeatherClient.WeatherEventListener() {
            @Override public void onWeatherRetrieved(CurrentWeather weather) { heard.add(weather); }
            @Override public void onWeatherError(WeatherLibException e) { heard.add(e); }
            @Override public void onConnectionError(Throwable t) { heard.add(t); }
        });
        idleUntilHeard(before + 1);
        // before is an int, so this removes by position and takes the answer out of the list.
        Object answer = heard.remove(before);
        if (answer instanceof CurrentWeather) {
            return (CurrentWeather) answer;
        }
        // Anything but weather, an error or a Throwable, goes back on the end of the list for the
        // caller to inspect, and null is returned.
        heard.add(answer);
        return null;
    }

    // the services answer on their own threads and call back through the main looper
    private void idleUntilHeard(int count) {
        // Idle.until fails after its timeout; the size check after it also fails when more answers
        // came than expected.
        Idle.until(() -> heard.size() >= count);
        assertEquals(count, heard.size());
    }
}
