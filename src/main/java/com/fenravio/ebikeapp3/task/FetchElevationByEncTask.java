/*
 * Fetches elevation samples along a route given as an encoded polyline, off the main thread.
 * doInBackground builds an Elevation API URL from the first argument and the sample count given to
 * the constructor. It then passes the URL to GoogleElevationParser and returns whatever parse
 * produces. onPostExecute hands that result to the listener on the UI thread.
 */
package com.fenravio.ebikeapp3.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.module.parser.GoogleElevationParser;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FetchElevationByEncTask extends AsyncTask<String, Void, ElevationInfo> {

    private final static String TAG = "FetchElevationByEncTask";

    public interface OnElevationTaskDoneListener {
        public void onElevationTaskDone(ElevationInfo elevationInfo);
    }

    private int mSamples;

    private OnElevationTaskDoneListener mListener;

    public FetchElevationByEncTask(OnElevationTaskDoneListener listener, int samples) {
        super();
        mListener = listener;
        mSamples = samples;
    }

    @Override
    protected ElevationInfo doInBackground(String... args) {

        ElevationInfo elevationInfo = new ElevationInfo();

        StringBuffer sb = new StringBuffer(
                Constants.GOOGLE_MAPS_URL + "/maps/api/elevation/json?key=" +
                        Constants.KEY + "&");
        sb.append("sensor=true&path=enc:");

        // Only the first argument is used; executing with no arguments throws.
        String enc = args[0];

        try {
            // Encoded polylines contain characters such as '?', '@' and '\' that must be
            // percent-escaped to survive in a query string.
            sb.append(URLEncoder.encode(enc, "ASCII"));

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, nothing follows "enc:" and the request is still sent.
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // Asks the service for this many evenly spaced points along the path.
        sb.append("&samples=" + mSamples);

        Log.d(TAG, sb.toString());

        GoogleElevationParser parser = new GoogleElevationParser(sb.toString(), elevationInfo);
        // Returns the parser's object rather than the one passed in.
        return parser.parse();
    }

    @Override
    protected void onPostExecute(ElevationInfo elevationInfo) {
        super.onPostExecute(elevationInfo);
        // Runs on the UI thread, so the listener may touch views; it must not be null.
        mListener.onElevationTaskDone(elevationInfo);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
