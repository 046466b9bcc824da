/*
 * Fetches elevation data for an encoded list of points off the main thread and hands the result to
 * a listener on the main thread. doInBackground builds a request URL from the first string
 * argument and passes it, with a fresh ElevationInfo, to GoogleElevationParser. onPostExecute then
 * forwards whatever came back to the listener.
 */
package com.fenravio.ebikeapp3.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.module.parser.GoogleElevationParser;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;

import java.net.URLEncoder;

public class FetchElevationByLocationsEncTask extends AsyncTask<String, Void, ElevationInfo> {
    private final static String TAG = "elevPathTask";
    private OnElevationTaskDoneListener mListener;

    public FetchElevationByLocationsEncTask(OnElevationTaskDoneListener listener) {
        this.mListener = listener;
    }

    public interface OnElevationTaskDoneListener {
        void onElevationTaskDone(ElevationInfo elevationInfo);
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public ElevationInfo doInBackground(String... strings) {
        ElevationInfo elevationInfo = new ElevationInfo();
        try {
            // The query asks for elevations at the given points themselves ("locations=enc:"), so
            // the first execute argument must already be an encoded polyline string.
            StringBuffer sb = new StringBuffer(Constants.GOOGLE_MAPS_URL + "/maps/api/elevation/json?key="+ Constants.KEY+"&sensor=true&locations=enc:");
            String encodedPath = strings[0];
            sb.append(URLEncoder.encode(encodedPath, "ASCII"));
            Log.d(TAG, sb.toString());
            GoogleElevationParser parser = new GoogleElevationParser(sb.toString(), elevationInfo);
            elevationInfo = parser.parse();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return elevationInfo;
    }

    @Override
    public void onPostExecute(ElevationInfo elevationInfo) {
        super.onPostExecute(elevationInfo);
        // mListener is not null-checked, so a listener has to be passed to the constructor.
        mListener.onElevationTaskDone(elevationInfo);
    }
}
