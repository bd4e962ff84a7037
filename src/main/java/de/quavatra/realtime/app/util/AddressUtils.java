package de.quavatra.realtime.app.util;

import android.location.Address;

import com.google.android.m4b.maps.model.LatLng;

import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for transforming addresses coming from the Android Location API to appropriate addresses
 * for querying the URA API.
 */
public class AddressUtils {

    private static final String TAG = AddressUtils.class.getName();

    /**
     * Created lazily on the first getInstance call.
     */
    private static AddressUtils addressUtils;

    private static final String UNNAMED_ROAD = "unnamed Road";

    public static AddressUtils getInstance() {
        if (addressUtils == null) {
            addressUtils = new AddressUtils();
        }
        return addressUtils;
    }

    /**
     * Addresses whose converted description is "" are dropped, so the result can be shorter than
     * the input; getDescription must not return null here.
     */
    public ArrayList<Location> convertToUraAddresses(List<Address> addresses) {
        if (Log.D) {
            Log.d(TAG, "convertToUraAddresses()");
        }
        ArrayList<Location> uraAddresses = new ArrayList<Location>();
        for (Address address : addresses) {
            LatLng location = new LatLng(address.getLatitude(), address.getLongitude());
            de.quavatra.realtime.app.ura.response.data.Address uraAddress = convertToUraAddress(location, address);
            if (!uraAddress.getDescription().equals("")) {
                uraAddresses.add(uraAddress);
            }
        }
        return uraAddresses;
    }

    /**
     * Coordinates come from latLngLocation, not from the Android address. State is always "", and
     * street number is "" rather than null.
     */
    public de.quavatra.realtime.app.ura.response.data.Address convertToUraAddress(LatLng latLngLocation,
            android.location.Address address) {
        if (Log.D) {
            Log.d(TAG, "convertToUraAddress()");
        }
        de.quavatra.realtime.app.ura.response.data.Address uraAddress = new de.quavatra.realtime.app.ura.response.data.Address();
        uraAddress.setLatitude(latLngLocation.latitude);
        uraAddress.setLongitude(latLngLocation.longitude);
        uraAddress.setCountry(address.getCountryName());
        uraAddress.setZipCode(address.getPostalCode());
        uraAddress.setState("");
        // A thoroughfare equal to "unnamed Road", ignoring case, leaves the street name unset; a
        // null thoroughfare is passed on as null.
        if (!UNNAMED_ROAD.equalsIgnoreCase(address.getThoroughfare())) {
            uraAddress.setStreetName(address.getThoroughfare());
        }
        if (address.getSubThoroughfare() != null) {
            uraAddress.setStreetNumber(address.getSubThoroughfare());
        } else {
            uraAddress.setStreetNumber("");
        }
        uraAddress.setCity(address.getLocality());
        uraAddress.setType("Address");
        return uraAddress;
    }

    /**
     * Geocoded results keep their order and the stop points go right after the last StopPoint
     * already among them. E.g. geo [A, SP1, B] and stops [S1, S2] give [A, SP1, S1, S2, B].
     */
    public List<Location> mergeResultList(List<Location> geoCodeList, List<Location> stopPointList) {
        // When one list is empty the other is returned as it is, not copied, and it may be null.
        if (geoCodeList == null || geoCodeList.size() == 0) {
            // if geoCodeList is empty, return the stopPointList in any case
            return stopPointList;
        }
        if (stopPointList == null || stopPointList.size() == 0) {
            // if stopPointList is empty, return the geoCodeList in any case
            return geoCodeList;
        }

        List<Location> sortedList = new ArrayList<Location>();
        int latestStopPointIndex = -1;
        // add the whole geoCodeList to the final result list
        sortedList.addAll(geoCodeList);
        // search for the index of the last StopPoint in the final result list
        for (int index = 0; index < sortedList.size(); index++) {
            if (sortedList.get(index) instanceof StopPoint) {
                latestStopPointIndex = index;
            }
        }
        // if there is at least one StopPoint in the list, insert other StopPoints after the last StopPoint
        if (latestStopPointIndex != -1) {
            // addAll inserts before the index, so it is moved one past the last StopPoint.
            latestStopPointIndex++;
            sortedList.addAll(latestStopPointIndex, stopPointList);
        } else {
            // if there is no StopPoint at all, simply add the stop-list below
            sortedList.addAll(stopPointList);
        }
        return sortedList;
    }
}
