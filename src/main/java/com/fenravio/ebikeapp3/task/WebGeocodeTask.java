/*
 * Geocodes a free-text address through the Maps geocoding web API and turns the JSON results into
 * platform Address objects off the main thread. onPreExecute tells the callbacker that work has
 * started. doInBackground calls doWebGeocoding, which gets the "results" array from
 * getLocationInfo and maps each entry. onPostExecute hands the list to the callbacker, or null
 * after a JSON error. The country code given at construction is sent as the region value of every
 * query.
 */
package com.fenravio.ebikeapp3.task;

import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGeocodeTask extends AsyncTask<String, Void, List<Address>> {
    private static final String TAG = "WebGeocodeTask";
    private WebGeocodeTaskCallbacker mCallbacker;
    /**
     * Sent as the region query value of each request made by this task.
     */
    private String mCountryCode;

    public interface WebGeocodeTaskCallbacker {
        void onStartWebGeocodeTask();

        void onWebGeocodeTaskDone(List<Address> addressList);
    }

    public WebGeocodeTask(WebGeocodeTaskCallbacker callbacker, String countryCode) {
        this.mCallbacker = callbacker;
        this.mCountryCode = countryCode;
    }

    /**
     * Builds the request, reads the whole response body and returns its "results" array. Network
     * and JSON parse failures are only logged and leave an empty object, so they show up as a
     * missing "results" entry.
     */
    public static JSONArray getLocationInfo(String address, String regionCode) {
        String uri =
                "https://maps.googleapis.com/maps/api/geocode/json?address="
                        + encodeQueryValue(address) + "&region=" + encodeQueryValue(regionCode);

        HttpGet httpGet;
        HttpResponse response = null;

        HttpClient client = null;
        String jsonString = "";
        uri = uri.replace(" ", "%20");

        httpGet = new HttpGet(uri);

        httpGet.addHeader("Host", "maps.googleapis.com");
        httpGet.addHeader("Accept-Language", Locale.getDefault().toString());
        // Allowing gzip means the body may come back compressed, which is why the Content-Encoding
        // header is checked below.
        httpGet.addHeader("Accept-Encoding", "gzip");

        client = new DefaultHttpClient();

        try {
            response = client.execute(httpGet);

            Header contentEncoding = response
                    .getFirstHeader("Content-Encoding");
            String encoding = null;
            if (contentEncoding != null)
                encoding = contentEncoding.getValue();
            InputStream in = response.getEntity().getContent();

            // The stream is wrapped only when the server declared gzip; case is ignored, so "GZIP"
            // also matches.
            if (encoding != null && encoding.equalsIgnoreCase("gzip"))
                in = new GZIPInputStream(in);

            response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String temp;

            // Lines are joined without separators, which JSON parsing does not need.
            while ((temp = reader.readLine()) != null) {
                jsonString += temp;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts as an empty object so that a failed parse still leaves something to query below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "results" entry propagates its JSONException undeclared to the caller
        try {
            return (JSONArray) jsonObject.get("results");
        } catch (JSONException e) {
            // Rethrows the checked JSONException unwrapped; doInBackground catches it, so the task
            // then delivers null.
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<Address> doInBackground(String... strings) {
        List<Address> addressList = null;
        try {
            // Only the first string argument is geocoded.
            addressList = doWebGeocoding(strings[0], mCountryCode);
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return addressList;
    }

    public List<Address> doWebGeocoding(String address, String regionCode) throws JSONException {
        Log.d(TAG, "searchAddressByKeywordViaWebGeocoding");
        List<Address> addressList = new ArrayList<>();
        JSONArray jsonArray = getLocationInfo(address, regionCode);

        Log.d(TAG, "Number of JSON entries " + jsonArray.length());
        // Each result becomes one Address, so two results give a two-element list and zero give an
        // empty list, not null.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            Address addressResult = new Address(Locale.getDefault());
            // A result without geometry.location lat or lng throws JSONException, which ends the
            // whole conversion, not just this entry.
            addressResult.setLatitude(obj.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
            addressResult.setLongitude(obj.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
            JSONArray addr = (JSONArray) obj.get("address_components");
            String short_name = addr.getJSONObject(0).getString("short_name");
            String long_name = addr.getJSONObject(0).getString("long_name");
            Log.d(TAG, "address lat = " + addressResult.getLatitude());
            Log.d(TAG, "address lon = " + addressResult.getLongitude());
            Log.d(TAG, "long_name = " + long_name);
            Log.d(TAG, "short_name = " + short_name);
            addressResult.setAddressLine(0, short_name);
            addressResult.setAddressLine(1, long_name);
            addressList.add(addressResult);
        }
        return addressList;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        mCallbacker.onStartWebGeocodeTask();
    }

    @Override
    public void onPostExecute(List<Address> addressList) {
        // The list may be null after a JSON error or empty when nothing matched.
        mCallbacker.onWebGeocodeTaskDone(addressList);
        super.onPostExecute(addressList);
    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder writes spaces as "+", and the replace turns them into "%20", so "New
            // York" becomes "New%20York"; a literal "+" in the input is already "%2B" and is not
            // affected. String.valueOf turns a null value into the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
