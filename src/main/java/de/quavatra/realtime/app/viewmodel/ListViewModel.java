package de.quavatra.realtime.app.viewmodel;

import de.quavatra.realtime.app.util.Log;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This view model is a data provider for list adapters.
 *
 * Clients that want to use this view model follow the these steps:
 * <ul>
 * <li> Extend this class to suit the particular needs of your app.
 * <li> Implement the {@link OnListViewModelChangedListener}
 * interface,
 * <li> Attach this implementation to the view model via {@link
 * #addOnViewModelChangedListener(OnListViewModelChangedListener)}.
 * </ul>
 */
public abstract class ListViewModel<T extends BaseAttributes> {

    private static final String TAG = ListViewModel.class.getName();

    /**
     * Presizes the backing list only; it is not a limit on the item count.
     */
    private static final int DEFAULT_ITEM_ATTRIBUTES_LIST_CAPACITY = 256;

    private final ArrayList<OnListViewModelChangedListener> listeners;
    private final ArrayList<T>                              itemAttributes;

    /**
     * The constructor.
     */
    public ListViewModel() {

        listeners = new ArrayList<>();
        itemAttributes = new ArrayList<>(DEFAULT_ITEM_ATTRIBUTES_LIST_CAPACITY);
    }

    /**
     * Adds an {@link OnListViewModelChangedListener} to this view
     * model.
     *
     * @param listener the listener to add
     */
    public void addOnViewModelChangedListener(OnListViewModelChangedListener listener) {

        if (Log.V) {
            Log.v(TAG, "addOnViewModelChangedListener()");
        }

        // Null is ignored; a listener added twice is notified twice, and one remove drops only one
        // entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes an {@link OnListViewModelChangedListener} from this view
     * model.
     *
     * @param listener the listener to remove
     */
    public void removeOnViewModelChangedListener(OnListViewModelChangedListener listener) {

        if (Log.V) {
            Log.v(TAG, "removeOnViewModelChangedListener()");
        }

        if (listener != null) {
            listeners.remove(listener);
        }
    }

    protected void fireViewModelChanged() {

        if (Log.V) {
            Log.v(TAG, "fireViewModelChanged()");
        }

        // Listeners must not add or remove listeners from inside a callback, as the list is
        // iterated directly.
        for (OnListViewModelChangedListener listener : listeners) {
            listener.onViewModelChanged();
        }
    }

    protected void fireItemChanged(int positionOfChange) {

        if (Log.V) {
            Log.v(TAG, "fireItemChanged()");
        }

        for (OnListViewModelChangedListener listener : listeners) {
            // The payload passed is always an empty string.
            listener.onItemChanged(positionOfChange, "");
        }
    }

    protected void fireItemRangeInserted(int positionStart, int itemCount) {

        if (Log.V) {
            Log.v(TAG, "fireItemRangeInserted()");
        }

        for (OnListViewModelChangedListener listener : listeners) {
            listener.onItemRangeInserted(positionStart, itemCount, "");
        }
    }

    protected void fireItemRangeRemoved(int positionStart, int itemCount) {

        if (Log.V) {
            Log.v(TAG, "fireItemRangeRemoved()");
        }

        for (OnListViewModelChangedListener listener : listeners) {
            listener.onItemRangeRemoved(positionStart, itemCount, "");
        }
    }

    protected ArrayList<T> getAllItemAttributes() {

        if (Log.V) {
            Log.v(TAG, "getAllItemAttributes()");
        }

        // A copy of the list: changing it leaves the model unchanged, but the items themselves are
        // shared.
        return new ArrayList<>(itemAttributes);
    }

    /**
     * None of the item mutators notify listeners; subclasses call the matching fire method after
     * changing items.
     */
    protected boolean addItem(T item) {

        if (Log.V) {
            Log.v(TAG, "addItem()");
        }

        return itemAttributes.add(item);
    }

    protected void addItem(int location, T item) {

        if (Log.V) {
            Log.v(TAG, "addItem()");
        }

        // Location must be within 0..size or ArrayList throws IndexOutOfBoundsException.
        itemAttributes.add(location, item);
    }

    protected boolean addAllItems(Collection<? extends T> items) {

        if (Log.V) {
            Log.v(TAG, "addAllItems()");
        }

        return itemAttributes.addAll(items);
    }

    protected boolean addAllItems(int location, Collection<? extends T> items) {

        if (Log.V) {
            Log.v(TAG, "addAllItems()");
        }

        return itemAttributes.addAll(location, items);
    }

    protected T removeItem(int location) {

        if (Log.V) {
            Log.v(TAG, "removeItem()");
        }

        // Location must be within 0..size-1.
        return itemAttributes.remove(location);
    }

    protected void clearItems() {

        if (Log.V) {
            Log.v(TAG, "clearItems()");
        }

        itemAttributes.clear();
    }

    /**
     * Returns the number of item available from this model.
     *
     * @return the number of items
     */
    public int getItemCount() {

        if (Log.V) {
            Log.v(TAG, "getItemCount()");
        }

        return itemAttributes.size();
    }

    /**
     * Returns the item type for the item at position.
     *
     * @param position the position to query
     * @return the item type, -1 if position is invalid
     */
    public int getItemType(int position) {

        if (Log.V) {
            Log.v(TAG, "getItemType()");
        }

        // Invalid positions are logged and answered with -1 instead of throwing.
        int result = -1;

        if (isValidPosition(position)) {
            result = itemAttributes.get(position).itemType;

        } else {

            if (Log.E) {
                Log.e(TAG, "getItemType() - " + position + " is an invalid index, The view model only has " + itemAttributes.size() + " items.");
            }
        }

        return result;
    }

    /**
     * Returns a unique identifier for the item at the given position.
     *
     * @param position the position
     * @return the unique id, -1 if position is invalid
     */
    public long getItemId(int position) {

        long result = -1L;

        if (isValidPosition(position)) {
            result = itemAttributes.get(position).id;

        } else {

            if (Log.E) {
                Log.e(TAG, "getItemId() - " + position + " is an invalid index, The view model only has " + itemAttributes.size() + " items.");
            }
        }

        return result;
    }

    protected boolean isValidPosition(int position) {

        if (Log.V) {
            Log.v(TAG, "isValidPosition()");
        }

        // With 3 items the valid positions are 0, 1 and 2.
        return position >= 0 && position < itemAttributes.size();
    }

    public T getItemAttributes(int position) {

        if (Log.V) {
            Log.v(TAG, "getItemAttributes()");
        }

        if (isValidPosition(position)) {
            return itemAttributes.get(position);
        }

        // Null marks an invalid position.
        return null;
    }
}
