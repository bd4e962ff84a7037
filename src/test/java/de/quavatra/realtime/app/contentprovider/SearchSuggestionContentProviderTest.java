/*
 * Queries SearchSuggestionContentProvider the way the search framework does and checks the order
 * of its rows. Recent queries come first, then stop locations from a test transit server, then
 * geocoded addresses. Each test starts a server and saves the recent query "Central Station",
 * waiting until it can be read back, and the server is stopped afterwards. The geocoder is
 * shadowed so a test chooses the addresses it returns. The last test drives
 * FetchAddressIntentService directly, once with a position and once with a name, and collects the
 * results through an AddressResultReceiver.
 */
package de.quavatra.realtime.app.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;

import com.google.android.m4b.maps.model.LatLng;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.service.AddressResultReceiver;
import de.quavatra.realtime.app.service.FetchAddressIntentService;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;
import de.quavatra.realtime.app.util.GeocoderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionContentProviderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        // tearDown stops this server, so any test that stops it must leave a running one behind.
        server = ServerTestSupport.startServer();
        new SearchRecentSuggestions(context, SearchSuggestionContentProvider.AUTHORITY, SearchSuggestionContentProvider.MODE)
                .saveRecentQuery("Central Station", null);
        // the recent query is saved in the background
        ServerTestSupport.waitFor(() -> !suggest("").isEmpty());
        // By default the geocoder finds nothing, so address rows appear only in tests that set
        // them.
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(new ArrayList<>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * All addresses sit at 50.77, 6.09, whatever street or city is given.
     */
    private static Address address(String street, String city) {
        Address address = new Address(Locale.US);
        address.setThoroughfare(street);
        address.setLocality(city);
        address.setLatitude(50.77);
        address.setLongitude(6.09);
        return address;
    }

    /**
     * Returns null for a column the cursor lacks instead of failing on index -1.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }

    /** Queries the suggestions as the search framework does with searchable.xml's selection " ?". */
    private List<String[]> suggest(String text) {
        // Builds the suggest query URI with a limit parameter of 50.
        Uri uri = Uri.parse("content://" + SearchSuggestionContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)
                .buildUpon().appendQueryParameter("limit", "50").build();
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{text}, null)) {
            while (cursor.moveToNext()) {
                // Each row becomes the array icon, text 1, text 2, intent data; tests index into
                // it as 0 to 3.
                rows.add(new String[]{column(cursor, SearchManager.SUGGEST_COLUMN_ICON_1), column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1),
                        column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_2), column(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA)});
            }
        }
        return rows;
    }

    @Test
    public void suggestsRecentQueriesThenTheServersLocationsThenAddresses() {
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of(address("Central Road", "Springfield")));
        List<String[]> rows = suggest("central");
        // Four rows: the matching recent query, two server stops named Central Station, and one
        // address.
        assertEquals(4, rows.size());
        assertEquals(String.valueOf(R.drawable.ic_recent_suggestion), rows.get(0)[0]);
        assertEquals("Central Station", rows.get(0)[1]);

        assertEquals(String.valueOf(R.drawable.ic_location_stop), rows.get(1)[0]);
        assertEquals("Central Station", rows.get(1)[1]);
        assertEquals("Towards Market Square", rows.get(1)[2]);
        // The intent data carries the location as parser-readable data, which is parsed back into
        // a StopPoint and compared field by field.
        Location location = (Location) new Ura3GsonResponseParser().parseData(rows.get(1)[3]);
        StopPoint expected = new StopPoint();
        expected.setStopPointId("1001");
        expected.setLatitude(50.7766);
        expected.setLongitude(6.0913);
        assertEquals(expected, location);
        // The second stop row has the same name but another direction.
        assertEquals("Towards Park Road", rows.get(2)[2]);

        assertEquals(String.valueOf(R.drawable.ic_location_address), rows.get(3)[0]);
        // An address row shows "street, city" as its title and the city alone as its subtitle.
        assertEquals("Central Road, Springfield", rows.get(3)[1]);
        assertEquals("Springfield", rows.get(3)[2]);
    }

    @Test
    public void suggestsTheServersLocationsWhenTheAddressLookupFails() {
        // With no geocoder available, the address rows are dropped and the other three rows
        // remain.
        ShadowGeocoder.setIsPresent(false);
        assertEquals(3, suggest("central").size());
    }

    @Test
    public void fallsBackToTheLocalStopPointsWhenTheServerIsDown() {
        // With the server down, rows come from the local stop points. "market" does not match the
        // saved recent query, so only Market Square with id 2001 is returned.
        server.stop();
        List<String[]> rows = suggest("market");
        assertEquals(1, rows.size());
        assertEquals("Market Square", rows.get(0)[1]);
        assertEquals("2001", ((StopPoint) new Ura3GsonResponseParser().parseData(rows.get(0)[3])).getStopPointId());
        // Restarts the server so tearDown has one to stop.
        server = startAgain();
    }

    private static TransitServer startAgain() {
        try {
            return ServerTestSupport.startServer();
        } catch (Exception e) {
            // Wraps the checked exception so the helper can be called from a test method without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anEmptyTextGivesTheRecentQueriesAloneAndUnknownUrisAreRejected() {
        // An empty text returns the recent query alone, with no server or address rows.
        List<String[]> rows = suggest("");
        assertEquals(1, rows.size());
        assertEquals(String.valueOf(R.drawable.ic_recent_suggestion), rows.get(0)[0]);
        Uri unknown = Uri.parse("content://" + SearchSuggestionContentProvider.AUTHORITY + "/lines");
        assertThrows(IllegalArgumentException.class, () -> context.getContentResolver().query(unknown, null, null, new String[]{"x"}, null));
    }

    @Test
    public void fetchesTheAddressOfAPositionAndTheAddressesOfAText() {
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of(address("Lake Road", "Springfield")));
        List<Serializable> results = new ArrayList<>();
        // The receiver posts to the main looper, so results only arrive after the idle below.
        AddressResultReceiver receiver = new AddressResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((int resultCode, Bundle resultData) -> results.add(resultData.getSerializable(FetchAddressIntentService.RESULT_DATA_KEY)));
        FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class).create().get();

        // A position yields a single Address, and a name yields a list.
        service.onHandleWork(new android.content.Intent()
                .putExtra(FetchAddressIntentService.RECEIVER, receiver)
                .putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, new LatLng(50.5, 6.5)));
        service.onHandleWork(new android.content.Intent()
                .putExtra(FetchAddressIntentService.RECEIVER, receiver)
                .putExtra(FetchAddressIntentService.LOCATION_NAME_DATA_EXTRA, "Lake"));
        shadowOf(Looper.getMainLooper()).idle();

        // Fully qualified because android.location.Address is imported too.
        de.quavatra.realtime.app.ura.response.data.Address address = (de.quavatra.realtime.app.ura.response.data.Address) results.get(0);
        assertEquals("Lake Road, Springfield", address.getDescription());
        // The latitude is the requested 50.5, not the geocoder's 50.77, so the result keeps the
        // position asked for.
        assertEquals(50.5, address.getLatitude(), 0);
        assertTrue(results.get(1) instanceof List);
        assertEquals(1, ((List<?>) results.get(1)).size());
    }
}
