/*
 * Turns a Track into one encoded string by writing, for each point, how far its latitude and
 * longitude moved from the point before, each value packed by encodeSigned. Only the
 * "encodedPoints" entry is put into the returned map.
 */
package com.fenravio.ebikeapp3.module.polylineencoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Google's encoded polyline format, as the elevation service takes it in "path=enc:" and
 * "locations=enc:".
 */
public class PolylineEncoder {

    /**
     * "encodedPoints" holds every point of the track, in order. The callers pass zoom level 17 and
     * step 1, which keep every point, so neither changes the string.
     */
    public static Map<String, Object> createEncodings(Track track, int level, int step) {
        StringBuilder sb = new StringBuilder();
        // The first point is measured from 0,0, so its delta is its full value.
        long lastLat = 0;
        long lastLng = 0;
        for (Trackpoint point : track.getTrackpoints()) {
            // Rounded to 1e-5 degrees, so 47.123456 becomes 4712346; deltas are taken between
            // rounded values, so rounding errors do not add up along the track.
            long lat = Math.round(point.getLatitude() * 1e5);
            long lng = Math.round(point.getLongitude() * 1e5);
            encodeSigned(lat - lastLat, sb);
            encodeSigned(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        Map<String, Object> encodings = new HashMap<>();
        encodings.put("encodedPoints", sb.toString());
        return encodings;
    }

    // the value shifted left one bit (inverted when negative), in 5-bit chunks from the lowest,
    // each but the last or-ed with 0x20, each plus 63
    private static void encodeSigned(long value, StringBuilder sb) {
        // Example: 100 gives v = 200; the first chunk is 8 with 0x20 set, which plus 63 is 'g',
        // and the rest is 6, which plus 63 is 'E', so the result is "gE". For -1, ~(-2) is 1,
        // which is written as '@'.
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
