package de.quavatra.realtime.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.WidgetHelper;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.List;

/**
 * The widget's settings: which bookmarked stops it shows, how many departures each, and whether
 * the stops' line filters apply. Defaults come from the configuration; a change refreshes the
 * widget.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new WidgetSettingsFragment()).commit();
        }
    }

    public static class WidgetSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Context context = getActivity();
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

            List<UraStopInformationResponse> stops = BookmarksManager.getManager().getStopPoints();
            CharSequence[] names = new CharSequence[stops.size()];
            CharSequence[] ids = new CharSequence[stops.size()];
            for (int i = 0; i < stops.size(); i++) {
                names[i] = stops.get(i).getStopPointName() + " (" + stops.get(i).getStopPointIndicator() + ")";
                ids[i] = stops.get(i).getStopId();
            }
            MultiSelectListPreference visibleStops = new MultiSelectListPreference(context);
            visibleStops.setKey(getString(R.string.pref_widget_visible_stops_key));
            visibleStops.setTitle(R.string.pref_widget_visible_stops_title);
            visibleStops.setEntries(names);
            visibleStops.setEntryValues(ids);
            screen.addPreference(visibleStops);

            // The number is kept as an int, which a list preference cannot persist itself.
            final String departuresKey = getString(R.string.pref_max_number_of_departures_key_widget);
            int departures = preferences.getInt(departuresKey, Configuration.getConfiguration().getWidget().getDefaultNumberOfDepartures());
            ListPreference numberOfDepartures = new ListPreference(context);
            numberOfDepartures.setPersistent(false);
            numberOfDepartures.setKey(departuresKey);
            numberOfDepartures.setTitle(R.string.pref_max_number_of_departures_title);
            numberOfDepartures.setEntries(R.array.number_of_departures);
            numberOfDepartures.setEntryValues(R.array.number_of_departures);
            numberOfDepartures.setValue(String.valueOf(departures));
            numberOfDepartures.setSummary(String.valueOf(departures));
            numberOfDepartures.setOnPreferenceChangeListener((preference, value) -> {
                preferences.edit().putInt(departuresKey, Integer.parseInt((String) value)).apply();
                preference.setSummary((String) value);
                return true;
            });
            screen.addPreference(numberOfDepartures);

            CheckBoxPreference useFilter = new CheckBoxPreference(context);
            useFilter.setKey(getString(R.string.pref_use_filter_in_widget));
            useFilter.setTitle(R.string.pref_use_filter_in_widget_title);
            useFilter.setDefaultValue(Configuration.getConfiguration().getWidget().getUseFilterInWidget());
            screen.addPreference(useFilter);

            setPreferenceScreen(screen);
        }

        @Override
        public void onPause() {
            super.onPause();
            WidgetHelper.immediateRefresh(getActivity());
        }
    }
}
