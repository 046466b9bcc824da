/*
 * Requests elevation samples taken along an encoded path in the background and delivers the parsed
 * ElevationInfo to a listener on the main thread. The number of samples is fixed per task by the
 * constructor. Only the URL-encoding step is guarded here, so anything the parser throws is not
 * caught in this class.
 */
package com.fenravio.ebikeapp3.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.module.parser.GoogleElevationParser;
import com.fenravio.ebikeapp3.module.routes.ElevationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FetchElevationByPathEncTask extends AsyncTask<String, Void, ElevationInfo> {
    private final static String TAG = "elevPathTask";
    private OnElevationTaskDoneListener mListener;
    /**
     * Sent unchanged as the samples query value, so the caller picks how many points along the
     * path come back.
     */
    private int mSamples;

    public FetchElevationByPathEncTask(OnElevationTaskDoneListener listener, int samples) {
        this.mListener = listener;
        this.mSamples = samples;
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
        // "path=enc:" asks for points along the polyline rather than at its vertices; the encoded
        // path comes from the first execute argument.
        StringBuffer sb = new StringBuffer(Constants.GOOGLE_MAPS_URL + "/maps/api/elevation/json?key="+Constants.KEY+"&sensor=true&path=enc:");
        String encodedPath = strings[0];
        try {
            sb.append(URLEncoder.encode(encodedPath, "ASCII"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // For example, a task built with 50 samples appends "&samples=50" after the encoded path.
        sb.append("&samples=" + mSamples);
        Log.d(TAG, sb.toString());
        GoogleElevationParser parser = new GoogleElevationParser(sb.toString(), elevationInfo);
        // The parser's result is returned as is, and onPostExecute passes it straight to the
        // listener.
        return parser.parse();
    }

    @Override
    public void onPostExecute(ElevationInfo elevationInfo) {
        super.onPostExecute(elevationInfo);
        mListener.onElevationTaskDone(elevationInfo);
    }
}
