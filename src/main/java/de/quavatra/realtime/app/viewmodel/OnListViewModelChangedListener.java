package de.quavatra.realtime.app.viewmodel;

/**
 * Told by a {@link ListViewModel} when its items change.
 */
public interface OnListViewModelChangedListener {

    void onViewModelChanged();

    void onItemChanged(int position, String payload);

    void onItemRangeInserted(int positionStart, int itemCount, String payload);

    void onItemRangeRemoved(int positionStart, int itemCount, String payload);
}
