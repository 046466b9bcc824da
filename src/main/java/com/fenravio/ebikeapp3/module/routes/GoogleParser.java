/*
 * Fetches a directions answer on the calling thread, reads the whole body as one JSON object and
 * builds a Route from the first entry of "routes". The route's drawing points come from decoding
 * the overview polyline. Its segments come from every step of every leg, in order, each with its
 * start, end, HTML instruction text and distance. Any exception, whether from the network, a
 * missing key or a bad polyline, is logged and makes the whole result null, so a half-built Route
 * is never returned.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the Google directions service's JSON answer at a url into a Route: the first route's
 * points from its overview polyline and a Segment for each step. null when the service can't be
 * reached or finds no route.
 */
public class GoogleParser implements Parser {
    private static final String TAG = "GoogleParser";
    private final String mUrl;

    public GoogleParser(String url) {
        mUrl = url;
    }

    @Override
    public Route parse() {
        try (Scanner scanner = new Scanner(new URL(mUrl).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the entire body as a single token.
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            // "routes" is empty when nothing was found, and getJSONObject(0) then throws
            JSONObject jsonRoute = json.getJSONArray("routes").getJSONObject(0);
            Route route = new Route();
            route.addPoints(decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points")));
            JSONArray legs = jsonRoute.getJSONArray("legs");
            // Legs are walked first, then the steps within each, so the segments keep the
            // service's order.
            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    JSONObject step = steps.getJSONObject(j);
                    Segment segment = new Segment();
                    segment.setStartPoint(toLatLng(step.getJSONObject("start_location")));
                    segment.setEndPoint(toLatLng(step.getJSONObject("end_location")));
                    segment.setInstruction(step.getString("html_instructions"));
                    // The int distance value is in metres; Route.getLength adds these up.
                    segment.setLength(step.getJSONObject("distance").getInt("value"));
                    route.addSegment(segment);
                }
            }
            return route;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * A missing "lat" or "lng" throws JSONException, which parse turns into null.
     */
    private static LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    // Google's encoded polyline: per point the latitude and longitude change in 1e-5 degrees, each
    // in 5-bit chunks plus 63, lowest first, 0x20 set on all but the last; the lowest bit is the sign
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads the two deltas of one point; a string cut off in the middle of a point
        // reads past its end and throws, and parse then returns null.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    // Example: "gE" gives 'g' - 63 = 40, whose low bits are 8 with the continue
                    // bit set; then 'E' - 63 = 6, shifted by 5 to 192, so result is 200.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // A lowest bit of 0 means positive, so 200 becomes 100; a result of 1 becomes ~0,
                // which is -1.
                deltas[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            // The totals are kept in 1e-5 degrees, so a total of 100 gives 0.001 degrees.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
