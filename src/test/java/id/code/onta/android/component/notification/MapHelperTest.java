/*
 * Checks how MapHelper.getPlaceCountry builds the display locality for a picked place from the
 * place's name, its type and a geocoded Address. It also checks that toJsonObject carries the
 * place's coordinates and that locality as the check-in fields. A Robolectric Geocoder shadow
 * answers every lookup with one fixed Address, and a stub Place has fixed coordinates, so only the
 * name, the type and the address vary between cases.
 */
package id.code.onta.android.component.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The locality a picked place is shown and checked in with. */
@RunWith(RobolectricTestRunner.class)
public class MapHelperTest {

    @Test
    public void aPlaceKeepsItsNameUnlessItsTypeOrABlankNameAsksForTheGeocodedArea() throws Exception {
        Address address = new Address(Locale.US);
        address.setSubLocality("Mountain View");
        address.setLocality("Denpasar");
        address.setCountryName("Indonesia");
        // Every getPlaceCountry call below with this geocoder sees this one Address, whatever
        // location it asks about.
        Geocoder geocoder = geocoderFinding(address);

        // A named place of a type outside the list: its own name, then the country.
        MapHelper.PlaceCountryInfo named = MapHelper.getPlaceCountry(geocoder, place("Tanah Lot", 1013));
        assertEquals("Tanah Lot, Indonesia", named.getLocality());
        JSONObject checkIn = named.toJsonObject();
        assertEquals(-8.62, checkIn.getDouble("lastLocationLat"), 1e-9);
        assertEquals(115.08, checkIn.getDouble("lastLocationLng"), 1e-9);
        assertEquals("Tanah Lot, Indonesia", checkIn.getString("lastLocationName"));

        // A sub-locality type (1022): the geocoded area, skipping the excluded "Mountain View".
        assertEquals("Denpasar, Indonesia", MapHelper.getPlaceCountry(geocoder, place("Tanah Lot", 1022)).getLocality());

        // A blank name with only the country known: the country once, not "Indonesia, Indonesia".
        Address countryOnly = new Address(Locale.US);
        countryOnly.setCountryName("Indonesia");
        // A single space must count as blank for this to expect the geocoded area instead of the
        // name.
        assertEquals("Indonesia", MapHelper.getPlaceCountry(geocoderFinding(countryOnly), place(" ", 1013)).getLocality());
    }

    /**
     * Builds a Geocoder on the Robolectric application and primes its shadow so that lookups by
     * location return just the given address.
     */
    private static Geocoder geocoderFinding(Address address) {
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        return geocoder;
    }

    /**
     * Stub Place whose type list holds only the given type and whose coordinates are fixed at
     * -8.62, 115.08, the values the check-in JSON asserts expect.
     */
    private static Place place(final String name, final int type) {
        return new Place() {
            @Override public String getId() { return "place-" + type; }

            @Override public List<Integer> getPlaceTypes() { return Arrays.asList(type); }

            @Override public CharSequence getName() { return name; }

            @Override public LatLng getLatLng() { return new LatLng(-8.62, 115.08); }
        };
    }
}
