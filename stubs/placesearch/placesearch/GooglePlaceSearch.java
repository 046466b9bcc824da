// Stand-in for the GooglePlaceSearch library (its maker's build can't be had here): asks Google's
// places web service (text search, nearby search, photos) at Constants.GOOGLE_MAPS_URL.
package placesearch;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fenravio.ebikeapp3.constant.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class GooglePlaceSearch {

    /**
     * status is the service's status ("OK", "ZERO_RESULTS"...) or, when it can't be reached, the
     * error; places holds a row per result (Name, Address, Latitude, Longitude, Photo), null on an
     * error. Called on the main thread.
     */
    public interface Listener {
        void onResponse(String status, ArrayList<ContentValues> places, Document document);
    }

    public interface SearchListener extends Listener {
    }

    public interface PhotoCallback {
        // picture is null when the photo can't be had
        void onResponse(Bitmap picture, String url);
    }

    private final String mKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;

    public GooglePlaceSearch(String key) {
        mKey = key;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Places whose text matches keyword (already URL-encoded) within radius metres of lat, lng;
     * type "" and openNow false ask for any place.
     */
    public void search(String keyword, String type, boolean openNow, String language, double lat,
                       double lng, int radius) {
        ask(Constants.GOOGLE_MAPS_URL + "/maps/api/place/textsearch/xml?query=" + keyword
                + "&location=" + lat + "," + lng + "&radius=" + radius + "&language=" + language
                + (type.isEmpty() ? "" : "&type=" + type) + (openNow ? "&opennow" : "")
                + "&key=" + mKey);
    }

    public void searchNearby(double lat, double lng, int radius, String type) {
        ask(Constants.GOOGLE_MAPS_URL + "/maps/api/place/nearbysearch/xml?location=" + lat + "," + lng
                + "&radius=" + radius + "&type=" + type + "&key=" + mKey);
    }

    /**
     * The photo of a place, as a row's "Photo" names it, at most maxWidth pixels wide. The tag
     * callers give (always "") is not used.
     */
    public void loadPhoto(final String photoReference, final int maxWidth, String tag,
                          final PhotoCallback callback) {
        final String url = Constants.GOOGLE_MAPS_URL + "/maps/api/place/photo?maxwidth=" + maxWidth
                + "&photoreference=" + photoReference + "&key=" + mKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try (InputStream in = new URL(url).openStream()) {
                    picture = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // no picture
                }
                final Bitmap result = picture;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result, url);
                    }
                });
            }
        }).start();
    }

    private void ask(final String url) {
        final Listener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                ArrayList<ContentValues> places = null;
                Document document = null;
                try (InputStream in = new URL(url).openStream()) {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    Element root = document.getDocumentElement();
                    status = text(root, "status");
                    places = new ArrayList<>();
                    NodeList results = root.getElementsByTagName("result");
                    for (int i = 0; i < results.getLength(); i++) {
                        Element result = (Element) results.item(i);
                        ContentValues place = new ContentValues();
                        place.put("Name", text(result, "name"));
                        // text search gives the full address, nearby search the vicinity
                        String address = text(result, "formatted_address");
                        place.put("Address", address != null ? address : text(result, "vicinity"));
                        place.put("Latitude", Double.parseDouble(text(result, "lat")));
                        place.put("Longitude", Double.parseDouble(text(result, "lng")));
                        place.put("Photo", text(result, "photo_reference"));
                        places.add(place);
                    }
                } catch (Exception e) {
                    status = e.toString();
                    places = null;
                }
                final String finalStatus = status;
                final ArrayList<ContentValues> finalPlaces = places;
                final Document finalDocument = document;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(finalStatus, finalPlaces, finalDocument);
                    }
                });
            }
        }).start();
    }

    // the text of the first element named tag under parent, null when there is none
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
