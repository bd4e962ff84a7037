package de.quavatra.realtime.app.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.JourneyBookmark;

import java.util.ArrayList;

/**
 * Tells that a new journey bookmark overlaps others: shows it and each conflicting one, and closes
 * on OK.
 */
public class JourneyBookmarkConflictReceiverDialogActivity extends AppCompatActivity {

    private static final String TAG = JourneyBookmarkConflictReceiverDialogActivity.class.getName();
    private static final String JOURNEY_BOOKMARK_KEY = TAG + ".JOURNEY_BOOKMARK";
    private static final String CONFLICTS_KEY = TAG + ".CONFLICTS";

    public static Bundle newIntentExtras(JourneyBookmark journeyBookmark, ArrayList<JourneyBookmark> conflicts) {
        Bundle extras = new Bundle(2);
        extras.putParcelable(JOURNEY_BOOKMARK_KEY, journeyBookmark);
        extras.putParcelableArrayList(CONFLICTS_KEY, conflicts);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_journey_bookmark_conflict);
        setTitle(R.string.journey_bookmark_conflict_title);
        JourneyBookmark journeyBookmark = getIntent().getParcelableExtra(JOURNEY_BOOKMARK_KEY);
        ArrayList<JourneyBookmark> conflicts = getIntent().getParcelableArrayListExtra(CONFLICTS_KEY);

        StringBuilder text = new StringBuilder(getString(R.string.journey_bookmark_conflict_text, describe(journeyBookmark)));
        for (JourneyBookmark conflict : conflicts) {
            text.append("\n\u2022 ").append(describe(conflict));
        }
        ((TextView) findViewById(R.id.conflict_text)).setText(text);
        findViewById(R.id.conflict_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private String describe(JourneyBookmark bookmark) {
        return getString(R.string.journey_bookmark_format, bookmark.getStartDescription(), bookmark.getEndDescription(),
                DateUtils.formatDateRange(this, bookmark.getStartTimeInUnixEpochMillis(), bookmark.getEndTimeInUnixEpochMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
    }
}
