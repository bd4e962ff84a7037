/*
 * Shows the journey search history that BookmarksManager holds, one route line per preset built
 * from route_format, and hands the tapped preset to the listener. refreshData rereads the presets
 * and refills the adapter. It runs when the view is made and on each swipe-in. Presets and adapter
 * rows are filled in the same order, so a row's position is also its preset's index.
 */
package de.quavatra.realtime.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.model.bookmarks.JourneySearchPreset;
import de.quavatra.realtime.app.util.LocationTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the journey search history that BookmarksManager keeps; a tap on an entry searches it
 * again.
 */
public class JourneySearchHistoryFragment extends Fragment {

    /**
     * Told which history entry the user picked.
     */
    public interface OnSearchHistoryItemActionListener {
        void OnSearchHistoryItemClick(JourneySearchPreset searchHistoryEntry);
    }

    private OnSearchHistoryItemActionListener listener;
    /**
     * Starts empty so hasSearchHistory answers before any view exists; refreshData replaces the
     * whole list.
     */
    private List<JourneySearchPreset> presets = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static JourneySearchHistoryFragment newInstance() {
        return new JourneySearchHistoryFragment();
    }

    public void setListener(OnSearchHistoryItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_journey_search_history, container, false);
        ListView list = root.findViewById(R.id.history_list);
        list.setEmptyView(root.findViewById(R.id.history_empty));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The click position indexes presets directly. That holds because the list has no header
        // views and refreshData adds exactly one row per preset, in order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.OnSearchHistoryItemClick(presets.get(position));
            }
        });
        refreshData();
        return root;
    }

    /**
     * Reads the history again.
     */
    public void refreshData() {
        // Presets are reread even before the view exists, so hasSearchHistory stays current. The
        // adapter is null until onCreateView, so only then are rows rebuilt.
        presets = BookmarksManager.getManager().getSearchPresets();
        if (adapter != null) {
            adapter.clear();
            for (JourneySearchPreset preset : presets) {
                adapter.add(getString(R.string.route_format, LocationTextUtils.getDescriptionText(preset.getStart()),
                        LocationTextUtils.getDescriptionText(preset.getDestination())));
            }
        }
    }

    public boolean hasSearchHistory() {
        return !presets.isEmpty();
    }

    public void onSwipeIn() {
        refreshData();
    }
}
