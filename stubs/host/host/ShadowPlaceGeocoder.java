// Stand-in for the platform geocoder in the host (Robolectric): android.location.Geocoder answers from a
// small table of places written here. getFromLocation gives the nearest place within a few kilometres
// of the position, and no address elsewhere, as a geocoder without data for the area does.
package host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    /** Farthest a position may be from a place to be given its address, in metres. */
    static final float REACH = 3000f;

    /** Feature name, street, postal code, locality, admin area, country, address line, latitude, longitude. */
    static final Object[][] PLACES = {
            {"Marienplatz 8", "Marienplatz", "80331", "Munich", "Bavaria", "Germany",
                    "Marienplatz 8, 80331 Munich, Germany", 48.1374, 11.5755},
            {"Tokyo Station", "Marunouchi", "100-0005", "Chiyoda City", "Tokyo", "Japan",
                    "1 Chome-9-1 Marunouchi, Chiyoda City, Tokyo 100-0005, Japan", 35.6812, 139.7671},
            {"Sydney Opera House", "Bennelong Point", "2000", "Sydney", "New South Wales", "Australia",
                    "Bennelong Point, Sydney NSW 2000, Australia", -33.8568, 151.2153},
            {"Greenmarket Square", "Burg Street", "8001", "Cape Town", "Western Cape", "South Africa",
                    "Burg Street, Cape Town 8001, South Africa", -33.9225, 18.4197},
            {"Plaza de Mayo", "Avenida Rivadavia", "C1064", "Buenos Aires", "Buenos Aires", "Argentina",
                    "Avenida Rivadavia, C1064 Buenos Aires, Argentina", -34.6081, -58.3703},
            {"Times Square", "Broadway", "10036", "New York", "New York", "United States",
                    "1560 Broadway, New York, NY 10036, United States", 40.7580, -73.9855},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Object[] nearest = null;
        float nearestDistance = REACH;
        float[] distance = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(latitude, longitude, (Double) place[7], (Double) place[8], distance);
            if (distance[0] <= nearestDistance) {
                nearest = place;
                nearestDistance = distance[0];
            }
        }
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName((String) nearest[0]);
            address.setThoroughfare((String) nearest[1]);
            address.setPostalCode((String) nearest[2]);
            address.setLocality((String) nearest[3]);
            address.setAdminArea((String) nearest[4]);
            address.setCountryName((String) nearest[5]);
            address.setAddressLine(0, (String) nearest[6]);
            address.setLatitude((Double) nearest[7]);
            address.setLongitude((Double) nearest[8]);
            found.add(address);
        }
        return found;
    }
}
