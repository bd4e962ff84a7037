/*
 * Runs StaticMapDataContentProvider through a ContentResolver against its copied database, which
 * holds five stop points and one base version. Queries are expected sorted by name and then
 * direction. Insert, update and delete work on the full stop point table or on a single row
 * addressed by id. The test also covers rejected inserts and unknown URIs, and checks the MIME
 * types returned for each URI form. The mutation test deletes every stop point, so its counts
 * assume it starts from the five seeded rows.
 */
package de.quavatra.realtime.app.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaticMapDataContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a complete stop row whose code1 equals the id; tests remove or retype single entries
     * from it to trigger validation.
     */
    private static ContentValues stop(String id, String name, String towards) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("code1", id);
        values.put("code2", "");
        values.put("towards", towards);
        values.put("indicator", "A");
        values.put("type", "STBC");
        values.put("state", 0);
        values.put("latitude", 50.7);
        values.put("longitude", 6.1);
        return values;
    }

    /**
     * Reads projection column 0 as the name and column 5 as the direction, joined as
     * "name/towards".
     */
    private List<String> namesAndTowards(Uri uri, String selection, String[] args) {
        List<String> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, StaticMapData.URA_DATA_PROJECTION, selection, args, null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0) + "/" + cursor.getString(5));
            }
        }
        return result;
    }

    @Test
    public void servesTheCopiedDatabaseSortedByNameThenTowards() {
        List<String> rows = namesAndTowards(StaticMapData.STOP_POINTS_CONTENT_URI, null, null);
        assertEquals("Central Station/Market Square", rows.get(0));
        assertEquals("Central Station/Park Road", rows.get(1));
        // Five seeded stops; the two Central Station rows are ordered by their direction.
        assertEquals(5, rows.size());
        try (Cursor cursor = resolver.query(StaticMapData.BASE_VERSIONS_CONTENT_URI, StaticMapData.BASE_VERSION_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("1", cursor.getString(0));
        }
    }

    @Test
    public void insertsUpdatesAndDeletesOneRowAndAll() {
        // The insert returns a URI addressing the new row by id.
        Uri uri = resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, stop("9001", "Arena", "Zoo"));
        assertEquals(List.of("Arena/Zoo"), namesAndTowards(uri, null, null));
        try (Cursor cursor = resolver.query(uri, new String[]{"is_obsolete"}, null, null, null)) {
            cursor.moveToFirst();
            // A new row that does not set is_obsolete reads back as 0.
            assertEquals(0, cursor.getInt(0));
        }

        ContentValues change = new ContentValues();
        change.put("towards", "Harbour");
        // Updating through the row URI touches only that row.
        assertEquals(1, resolver.update(uri, change, null, null));
        assertEquals(List.of("Arena/Harbour"), namesAndTowards(StaticMapData.STOP_POINTS_CONTENT_URI, "id=?", new String[]{"9001"}));
        // the item's id and the caller's selection both apply
        assertEquals(0, resolver.update(uri, change, "name=?", new String[]{"Zoo"}));

        change.put("state", 1);
        // Six rows change: the five seeded stops plus the one inserted above.
        assertEquals(6, resolver.update(StaticMapData.STOP_POINTS_CONTENT_URI, change, null, null));

        ContentValues version = new ContentValues();
        version.put("name", "2");
        // The single base version has row id 1.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(StaticMapData.BASE_VERSIONS_CONTENT_URI, 1), version, null, null));

        assertEquals(1, resolver.delete(uri, null, null));
        // After the inserted row is gone, the five seeded rows remain to be deleted.
        assertEquals(5, resolver.delete(StaticMapData.STOP_POINTS_CONTENT_URI, null, null));
        assertEquals(0, namesAndTowards(StaticMapData.STOP_POINTS_CONTENT_URI, null, null).size());
    }

    @Test
    public void rejectsMissingOrMistypedColumnsDuplicateIdsAndUnknownUris() {
        ContentValues missing = stop("9002", "Arena", "Zoo");
        missing.remove("towards");
        // Leaving out a column, here towards, is rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, missing));

        ContentValues mistyped = stop("9002", "Arena", "Zoo");
        // A non-numeric latitude is rejected.
        mistyped.put("latitude", "north");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, mistyped));

        ContentValues obsolete = stop("9002", "Arena", "Zoo");
        // A non-integer is_obsolete is rejected.
        obsolete.put("is_obsolete", "yes");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, obsolete));

        // Id 1001 already exists in the seeded data, so this duplicate insert is rejected.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, stop("1001", "Arena", "Zoo")));
        // The base version table accepts no inserts through the provider.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(StaticMapData.BASE_VERSIONS_CONTENT_URI, stop("9003", "Arena", "Zoo")));

        Uri unknown = Uri.parse("content://" + StaticMapData.AUTHORITY + "/lines");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Base versions cannot be deleted either.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(StaticMapData.BASE_VERSIONS_CONTENT_URI, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    }

    @Test
    public void typesAreTheContractsMimeTypes() {
        assertEquals(StaticMapData.STOP_POINTS_CONTENT_TYPE, resolver.getType(StaticMapData.STOP_POINTS_CONTENT_URI));
        assertEquals(StaticMapData.STOP_POINT_CONTENT_TYPE, resolver.getType(ContentUris.withAppendedId(StaticMapData.STOP_POINTS_CONTENT_URI, 1)));
        assertEquals(StaticMapData.BASE_VERSIONS_CONTENT_TYPE, resolver.getType(StaticMapData.BASE_VERSIONS_CONTENT_URI));
        assertEquals(StaticMapData.BASE_VERSION_CONTENT_TYPE, resolver.getType(ContentUris.withAppendedId(StaticMapData.BASE_VERSIONS_CONTENT_URI, 1)));
    }
}
