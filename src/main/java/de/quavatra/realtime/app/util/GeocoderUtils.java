/*
 * Shares one platform Geocoder through a lazily built singleton and turns its lookups into
 * blocking calls that log failures and return a fallback instead of throwing. Name search calls
 * the synchronous method below API 33; from API 33 it waits on a latch for the listener, for up to
 * fifteen seconds.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.m4b.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks addresses up through the platform's {@link Geocoder}. Blocks: do not call it on the main
 * thread.
 */
public class GeocoderUtils {

    private static final String TAG = GeocoderUtils.class.getSimpleName();
    private static final long TIMEOUT_IN_S = 15;

    private static GeocoderUtils geocoderUtils;

    private Geocoder geocoder;

    public static synchronized GeocoderUtils getInstance() {
        if (geocoderUtils == null) {
            geocoderUtils = new GeocoderUtils();
        }
        return geocoderUtils;
    }

    public synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            // Uses the application context so the cached geocoder does not hold an activity; the
            // first caller's context serves every later call.
            geocoder = new Geocoder(context.getApplicationContext());
        }
        return geocoder;
    }

    /**
     * @return the addresses at the position, null when the lookup fails
     */
    public List<Address> getAddressesForLocation(LatLng location, int maxResults, Context context) {
        try {
            return getGeocoder(context).getFromLocation(location.latitude, location.longitude, maxResults);
        } catch (IOException | IllegalArgumentException e) {
            if (Log.W) Log.w(TAG, "getAddressesForLocation()", e);
            return null;
        }
    }

    /**
     * @return the addresses whose names match the text, empty when the lookup fails
     */
    public List<Address> getAddressesForSearchString(String searchString, int maxResults, Context context) {
        // With no geocoder backend on the device, the search returns an empty list.
        if (!Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        Geocoder coder = getGeocoder(context);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return coder.getFromLocationName(searchString, maxResults);
            }
            // The listener fills result and counts the latch down on another thread; the await
            // makes those writes visible before result is read.
            final List<Address> result = new ArrayList<>();
            final CountDownLatch done = new CountDownLatch(1);
            coder.getFromLocationName(searchString, maxResults, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.addAll(addresses);
                    done.countDown();
                }

                @Override
                public void onError(String errorMessage) {
                    if (Log.W) Log.w(TAG, "getAddressesForSearchString() - " + errorMessage);
                    // Counting down on error as well releases the waiting thread at once, with an
                    // empty list.
                    done.countDown();
                }
            });
            // After TIMEOUT_IN_S seconds without a callback, a fresh empty list is returned
            // instead of result, which a late callback could still fill.
            return done.await(TIMEOUT_IN_S, TimeUnit.SECONDS) ? result : new ArrayList<Address>();
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            if (Log.W) Log.w(TAG, "getAddressesForSearchString()", e);
            return new ArrayList<>();
        }
    }
}
