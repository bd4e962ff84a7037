/*
 * Tests AddressUtils: Android geocoder addresses are converted into model addresses, and stop
 * points from a separate lookup are slotted into a geocoded result list.
 */
package de.quavatra.realtime.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.m4b.maps.model.LatLng;

import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilsTest {

    /**
     * Builds an Android address with fixed country and coordinates; the street, number, postal
     * code and city vary per case and may be null.
     */
    private static android.location.Address android(String street, String number, String zip, String city) {
        android.location.Address address = new android.location.Address(Locale.US);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setPostalCode(zip);
        address.setLocality(city);
        address.setCountryName("Germany");
        address.setLatitude(50.7);
        address.setLongitude(6.1);
        return address;
    }

    @Test
    public void convertsAndroidAddresses() {
        AddressUtils utils = AddressUtils.getInstance();
        // The coordinates come from the LatLng passed in, not from the Android address's own 50.7,
        // 6.1.
        Address address = utils.convertToUraAddress(new LatLng(50.5, 6.5), android("Lake Road", "3", "52062", "Springfield"));
        assertEquals("Lake Road 3, 52062 Springfield", address.getDescription());
        assertEquals(50.5, address.getLatitude(), 0);
        assertEquals("Germany", address.getCountry());

        // An "Unnamed Road" street becomes null, a null house number becomes an empty string, and
        // the description then starts at the postal code.
        Address unnamed = utils.convertToUraAddress(new LatLng(1, 2), android("Unnamed Road", null, "52062", "Springfield"));
        assertNull(unnamed.getStreetName());
        assertEquals("", unnamed.getStreetNumber());
        assertEquals("52062 Springfield", unnamed.getDescription());

        // The list form drops the address with no street, postal code or city and keeps the other,
        // with the Android address's own coordinates.
        List<Location> converted = utils.convertToUraAddresses(Arrays.asList(
                android("Lake Road", null, null, null), android(null, null, null, null)));
        assertEquals(1, converted.size());
        assertEquals(6.1, converted.get(0).getLongitude(), 0);
    }

    private static StopPoint stopPoint(String id) {
        StopPoint stopPoint = new StopPoint();
        stopPoint.setStopPointId(id);
        return stopPoint;
    }

    @Test
    public void mergesStopPointsAfterTheLastGeocodedStopPoint() {
        Location a = new Address();
        Location b = new Address();
        // Makes b differ from a so the list comparisons below cannot match them up the wrong way.
        b.setLatitude(1);
        StopPoint geocodedStop = stopPoint("1001");
        StopPoint s1 = stopPoint("2001");
        StopPoint s2 = stopPoint("3001");
        AddressUtils utils = AddressUtils.getInstance();
        List<Location> geocoded = Arrays.asList(a, geocodedStop, b);
        List<Location> stops = Arrays.asList(s1, s2);
        // Stop points go in right after the last StopPoint of the geocoded list; with none they
        // are appended at the end.
        assertEquals(Arrays.asList(a, geocodedStop, s1, s2, b), utils.mergeResultList(geocoded, stops));
        assertEquals(Arrays.asList(a, b, s1, s2), utils.mergeResultList(Arrays.asList(a, b), stops));
        // An empty geocoded list returns the stop list itself and a null stop list returns the
        // geocoded list itself, not copies.
        assertSame(stops, utils.mergeResultList(List.of(), stops));
        assertSame(geocoded, utils.mergeResultList(geocoded, null));
    }
}
