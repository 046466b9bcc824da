/*
 * Fetches the elevation answer over the network on the calling thread and appends each result to
 * the ElevationInfo it was given; parse returns that same object. Any failure, whether in the
 * connection, the JSON or a single result, is logged and stops the loop, leaving in place whatever
 * was already added.
 */
package com.fenravio.ebikeapp3.module.parser;

import android.util.Log;

import com.fenravio.ebikeapp3.module.routes.ElevationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Reads the Google Elevation API's JSON answer at url into the given ElevationInfo, one point per
 * result in the order the service gives them. A service that can't be reached adds nothing.
 */
public class GoogleElevationParser {
    private static final String TAG = "GoogleElevationParser";
    private String mUrl;
    private ElevationInfo mElevationInfo;

    public GoogleElevationParser(String url, ElevationInfo elevationInfo) {
        mUrl = url;
        mElevationInfo = elevationInfo;
    }

    public ElevationInfo parse() {
        try (Scanner scanner = new Scanner(new URL(mUrl).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token.
            JSONArray results = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("location");
                // add3Dimensions takes longitude before latitude, the reverse of the order the
                // JSON gives.
                mElevationInfo.add3Dimensions(location.getDouble("lng"), location.getDouble("lat"),
                        result.getDouble("elevation"));
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return mElevationInfo;
    }
}
