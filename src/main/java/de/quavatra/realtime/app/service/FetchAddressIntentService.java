/*
 * Runs geocoding lookups on a background work queue and reports each result through the
 * ResultReceiver carried in the intent. Each of the two static enqueue methods builds an intent
 * holding the receiver plus either a coordinate or a search string, and both queue it under the
 * same job id. onHandleWork checks the coordinate extra first: it reverse-geocodes to at most one
 * address and sends it converted, or null. Otherwise it geocodes the search string up to a
 * configured maximum and sends a list of converted locations, or null. Both paths store the
 * payload under RESULT_DATA_KEY with SUCCESS_RESULT as the code.
 */
package de.quavatra.realtime.app.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.m4b.maps.model.LatLng;

import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.util.AddressUtils;
import de.quavatra.realtime.app.util.GeocoderUtils;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetch address for a location using geocoding
 * OR
 * Fetch Locations (addresses and POI - points of interests) based on the provided search string
 */
public class FetchAddressIntentService extends JobIntentService {

    /**
     * Also used as the prefix of every extra key, so each key is the fully qualified class name
     * plus a suffix.
     */
    private static final String TAG = FetchAddressIntentService.class.getName();
    /**
     * JobIntentService expects one job id for all work queued to the same service class; both
     * enqueue methods pass this value.
     */
    private static final int JOB_ID = 1000;

    public static final String RECEIVER = TAG + ".RECEIVER";
    public static final String RESULT_DATA_KEY = TAG + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = TAG + ".LOCATION_DATA_EXTRA";
    public static final String LOCATION_NAME_DATA_EXTRA = TAG + ".LOCATION_NAME_DATA_EXTRA";
    /**
     * The only result code sent; an empty lookup is signalled by a null payload, not by a
     * different code.
     */
    public static final int SUCCESS_RESULT = 0;

    /**
     * Set anew for each work item in onHandleWork and read by both deliver methods, so every
     * queued intent must carry a receiver.
     */
    protected ResultReceiver receiver;

    public static void enqueueWork(Context context, AddressResultReceiver receiver, String searchString) {
        Intent intent = new Intent(context, FetchAddressIntentService.class);
        intent.putExtra(RECEIVER, receiver);
        intent.putExtra(LOCATION_NAME_DATA_EXTRA, searchString);
        JobIntentService.enqueueWork(context, FetchAddressIntentService.class, JOB_ID, intent);
    }

    public static void enqueueWorkWithPosition(Context context, AddressResultReceiver receiver, LatLng latLng) {
        Intent intent = new Intent(context, FetchAddressIntentService.class);
        intent.putExtra(RECEIVER, receiver);
        intent.putExtra(LOCATION_DATA_EXTRA, latLng);
        JobIntentService.enqueueWork(context, FetchAddressIntentService.class, JOB_ID, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        if (Log.D) {
            Log.d(TAG, "onHandleWork()");
        }

        // Get the result receiver passed to this service through an extra.
        receiver = intent.getParcelableExtra(RECEIVER);
        GeocoderUtils geocoderUtils = GeocoderUtils.getInstance();
        AddressUtils addressUtils = AddressUtils.getInstance();

        // handle geocoding search
        if (intent.hasExtra(LOCATION_DATA_EXTRA)) {
            LatLng location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
            // Asks for at most one address; only the first entry is used.
            List<Address> addressList = geocoderUtils.getAddressesForLocation(location, 1, this);

            // Without an address the receiver gets null, so the caller learns the lookup ended.
            if (addressList == null || addressList.size() <= 0) {
                deliverResultToReceiver(SUCCESS_RESULT, null);
                return;
            } else {
                // Converts the first address together with the original coordinates, so the result
                // keeps the queried position.
                de.quavatra.realtime.app.ura.response.data.Address address = addressUtils.convertToUraAddress(location, addressList.get(0));
                deliverResultToReceiver(SUCCESS_RESULT, address);
                return;
            }
        }

        // handle locations autocomplete search
        if (intent.hasExtra(LOCATION_NAME_DATA_EXTRA)) {
            String locationName = intent.getStringExtra(LOCATION_NAME_DATA_EXTRA);
            // The configured limit caps the result count; with a limit of 5, at most five
            // addresses are returned and converted.
            int maxNumberOfSearchResults = Configuration.getConfiguration().getSearch().getMaxNumberOfLocationAutocompleteSearchResults();
            List<Address> addressList = geocoderUtils.getAddressesForSearchString(locationName, maxNumberOfSearchResults, this);


            // Stays null when the geocoder returns null or an empty list.
            ArrayList<Location> returnedLocationList = null;

            if (addressList != null && addressList.size() > 0) {
                returnedLocationList = addressUtils.convertToUraAddresses(addressList);
            }

            // deliver the result also if returnedLocationList is null - it will be handled on the receiver side
            deliverResultListToReceiver(SUCCESS_RESULT, returnedLocationList);
        }

    }

    /**
     * Sends a resultCode and a single address to the receiver
     */
    private void deliverResultToReceiver(int resultCode, de.quavatra.realtime.app.ura.response.data.Address address) {
        if (Log.D) {
            Log.d(TAG, "deliverResultToReceiver()");
        }
        Bundle bundle = new Bundle();
        // A null address is stored as a null value under the key, so the receiver gets a bundle
        // whose entry reads back as null.
        bundle.putSerializable(RESULT_DATA_KEY, address);
        receiver.send(resultCode, bundle);
    }

    /**
     * Sends a resultCode and a list of addresses/POI to the receiver
     */
    private void deliverResultListToReceiver(int resultCode, ArrayList<Location> locations) {
        if (Log.D) {
            Log.d(TAG, "deliverResultListToReceiver()");
        }
        Bundle bundle = new Bundle();
        // The same key is used as for a single address; the receiver tells the two payloads apart
        // by which request it made.
        bundle.putSerializable(RESULT_DATA_KEY, locations);
        receiver.send(resultCode, bundle);
    }
}
