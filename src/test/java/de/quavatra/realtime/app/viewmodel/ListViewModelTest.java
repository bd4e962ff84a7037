/*
 * Tests ListViewModel's listener notifications and position lookups, and the equality rules of
 * FooterAttributes and ItemAttributes. A small subclass changes the list with the protected
 * helpers and then fires the matching notification. A Recorder turns each callback into a string,
 * so the whole sequence can be compared as one list.
 */
package de.quavatra.realtime.app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewModelTest {

    private static class Model extends ListViewModel<BaseAttributes> {
        void append(BaseAttributes item) {
            addItem(item);
            // getItemCount() - 1 is the index of the item just added: 0 for the first append and 1
            // for the second, giving "inserted 0+1" then "inserted 1+1".
            fireItemRangeInserted(getItemCount() - 1, 1);
        }

        void changeFirst(BaseAttributes item) {
            removeItem(0);
            // Replacing position 0 is a remove and an insert at the same index, announced as one
            // item change.
            addItem(0, item);
            fireItemChanged(0);
        }

        void clear() {
            // Counted before clearing, since afterwards the count is 0; with two items this fires
            // "removed 0+2".
            int count = getItemCount();
            clearItems();
            fireItemRangeRemoved(0, count);
            fireViewModelChanged();
        }
    }

    private static class Recorder implements OnListViewModelChangedListener {
        final List<String> calls = new ArrayList<>();

        public void onViewModelChanged() {
            calls.add("changed");
        }

        public void onItemChanged(int position, String payload) {
            calls.add("item " + position);
        }

        public void onItemRangeInserted(int positionStart, int itemCount, String payload) {
            calls.add("inserted " + positionStart + "+" + itemCount);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount, String payload) {
            calls.add("removed " + positionStart + "+" + itemCount);
        }
    }

    @Test
    public void notifiesItsListenersAndAnswersByPosition() {
        Model model = new Model();
        Recorder recorder = new Recorder();
        model.addOnViewModelChangedListener(recorder);
        // A null listener is registered as well, and every fire call below must still reach the
        // recorder without failing.
        model.addOnViewModelChangedListener(null);

        FooterAttributes footer = new FooterAttributes(7L, "Loading", true, false);
        model.append(new ItemAttributes(3, null, "Central Station"));
        model.append(footer);
        model.changeFirst(new ItemAttributes(4, null, "Park Road"));
        // The first ItemAttributes argument comes back as the item type, so the replaced first
        // item reports 4.
        assertEquals(4, model.getItemType(0));
        assertEquals(FooterAttributes.FOOTER_TYPE, model.getItemType(1));
        assertEquals(7L, model.getItemId(1));
        // Positions outside the list give type -1, id -1 and null attributes instead of throwing.
        assertEquals(-1, model.getItemType(2));
        assertEquals(-1L, model.getItemId(-1));
        assertNull(model.getItemAttributes(2));
        assertEquals(footer, model.getItemAttributes(1));

        model.clear();
        assertEquals(List.of("inserted 0+1", "inserted 1+1", "item 0", "removed 0+2", "changed"), recorder.calls);

        model.removeOnViewModelChangedListener(recorder);
        model.append(footer);
        // After removal the recorder hears nothing more, so the count stays at five.
        assertEquals(5, recorder.calls.size());
    }

    @Test
    public void footersCompareTextAndFlagsButNotIds() {
        FooterAttributes footer = new FooterAttributes(1L, "No journeys", false, true);
        // The footer with id 1 equals one built without an id, so equality and hashCode use only
        // the text and both flags.
        assertEquals(footer, new FooterAttributes("No journeys", false, true));
        assertEquals(footer.hashCode(), new FooterAttributes("No journeys", false, true).hashCode());
        assertNotEquals(footer, new FooterAttributes("No journeys", true, true));
        assertNotEquals(footer, new FooterAttributes("No journeys", false, false));
        FooterAttributes withoutText = new FooterAttributes(null, false, false);
        assertEquals(withoutText, withoutText);
        // With null text a footer equals only itself, not another footer with the same flags.
        assertNotEquals(withoutText, new FooterAttributes(null, false, false));
    }

    @Test
    public void itemsCompareTheirTitlesOnly() {
        ItemAttributes item = new ItemAttributes(1, null, "Harbour");
        // Items with different types but the same title are equal and hash alike; the title alone
        // decides.
        assertEquals(item, new ItemAttributes(2, null, "Harbour"));
        assertEquals(item.hashCode(), new ItemAttributes(2, null, "Harbour").hashCode());
        assertNotEquals(item, new ItemAttributes(1, null, "University"));
    }
}
