/*
 * Encodes the three points of Google's encoded polyline format example and compares the string
 * under "encodedPoints" with that format's encoding of those points.
 */
package com.fenravio.ebikeapp3.module.polylineencoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PolylineEncoderTest {

    @Test
    public void pointsAreEncodedAsGooglesServicesReadThem() {
        // the example of Google's encoded polyline format
        Track track = new Track();
        track.addTrackpoint(new Trackpoint(38.5, -120.2));
        track.addTrackpoint(new Trackpoint(40.7, -120.95));
        track.addTrackpoint(new Trackpoint(43.252, -126.453));
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", PolylineEncoder.createEncodings(track, 17, 1).get("encodedPoints"));
    }
}
