/*
 * List item click handler that opens the schedule editor for the tapped row.
 */
package cc.tornedex.app.activity;

import android.view.View;
import android.widget.AdapterView;

class ScheduleItemClickListener implements AdapterView.OnItemClickListener {
    final ScheduleListFragment fragment;

    ScheduleItemClickListener(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared first so the save callback overwrites the entry at this position instead of
        // appending a copy.
        fragment.addingNew = false;
        fragment.editSchedule(position);
    }
}
