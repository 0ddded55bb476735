// Stand-in for the device's geocoder: a Robolectric shadow of android.location.Geocoder whose
// getFromLocationName looks the name up in stubs/data/gazetteer.txt (name|latitude|longitude).
package esw.mirozo.it.eswmap.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GazetteerGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (String[] place : StubServer.rows("gazetteer.txt")) {
            // Finds only whole names, ignoring case, where the device geocoder also resolves
            // addresses and partial names.
            if (place[0].equalsIgnoreCase(locationName.trim()) && found.size() < maxResults) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(place[0]);
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                found.add(address);
            }
        }
        return found;
    }
}
