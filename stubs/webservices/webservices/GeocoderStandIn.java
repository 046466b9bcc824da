// Stand-in for the platform's geocoding service (Android hands Geocoder's questions to a network
// service on the device, which Robolectric doesn't play for the blocking calls): a Robolectric
// shadow of android.location.Geocoder that looks places up in a short gazetteer, by name or
// nearest to a point. Tests name it in @Config(shadows = GeocoderStandIn.class).
package webservices;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    // locality, administrative area, country, latitude, longitude
    private static final Object[][] PLACES = {
            {"Zurich", "Zurich", "Switzerland", 47.3769, 8.5417},
            {"Bern", "Bern", "Switzerland", 46.9480, 7.4474},
            {"Taipei", "Taipei", "Taiwan", 25.0330, 121.5654},
            {"Taichung", "Taichung", "Taiwan", 24.1477, 120.6736},
    };

    // addresses within this many metres of a point count as there
    private static final float NEAR = 30000;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The places near the point, nearest first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Object[]> near = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (metres(latitude, longitude, place) < NEAR) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> metres(latitude, longitude, place)));
        List<Address> found = new ArrayList<>();
        for (Object[] place : near.subList(0, Math.min(maxResults, near.size()))) {
            found.add(address(place));
        }
        return found;
    }

    /** The places whose name starts with the given one, in any case. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String locality = (String) place[0];
            if (found.size() < maxResults && !name.trim().isEmpty()
                    && locality.toLowerCase(Locale.ROOT).startsWith(name.trim().toLowerCase(Locale.ROOT))) {
                found.add(address(place));
            }
        }
        return found;
    }

    private static float metres(double latitude, double longitude, Object[] place) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, (double) place[3], (double) place[4], distance);
        return distance[0];
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setLocality((String) place[0]);
        address.setAdminArea((String) place[1]);
        address.setCountryName((String) place[2]);
        address.setLatitude((double) place[3]);
        address.setLongitude((double) place[4]);
        return address;
    }
}
