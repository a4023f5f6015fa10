/*
 * Stand-in for the phone's geocoder (Robolectric's own answers only what a test set on the same
 * Geocoder), registered in robolectric.properties for the start command and the tests: it answers
 * getFromLocation with one address made from the coordinates it is given.
 */
package backend;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, String.format(Locale.ROOT, "%.4f, %.4f", latitude, longitude));
        return Collections.singletonList(address);
    }
}
