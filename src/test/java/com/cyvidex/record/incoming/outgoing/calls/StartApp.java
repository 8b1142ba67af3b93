package com.cyvidex.record.incoming.outgoing.calls;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches the launcher activity in Robolectric, lets the splash's 4 s
 * pass, and prints what the next screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launched screen is whatever follows the splash; everything below reads from it.
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Brackets mark the selected tab and the others get two leading spaces, so the printed
            // names stay aligned.
            names.append(i == tabs.getSelectedTabPosition() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println("Tabs:" + names);
        ListView list = screen.findViewById(R.id.mListCallLog);
        TextView empty = screen.findViewById(R.id.txtnorecord);
        ListAdapter rows = list.getAdapter();
        // An empty list shows the no-record text instead of rows; a null adapter takes the same
        // path, so getCount is never called on null.
        if (empty.getVisibility() == View.VISIBLE || rows == null) {
            System.out.println("All: " + empty.getText());
            return;
        }
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so rows are read
            // without any layout pass of the list.
            View row = rows.getView(i, null, list);
            System.out.println("All: " + text(row, R.id.label_list) + "  " + text(row, R.id.txttime) + "  "
                    + text(row, R.id.txtdate) + "  " + text(row, R.id.lbToday) + "  " + text(row, R.id.txtduration));
        }
    }

    /**
     * Every id must be a TextView inside the row; a missing one throws NullPointerException.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
