/*
 * Handles a pick in the template dialog by appending copies of every schedule in the chosen
 * template to the fragment's list. It then refreshes the list and shows the sync hint, which marks
 * the schedules unsynced.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.store.TemplateEntry;

class ScheduleTemplateDialogListener implements DialogInterface.OnClickListener {
    final ScheduleListFragment fragment;

    ScheduleTemplateDialogListener(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes AppData.templates directly, so template rows must follow that list's order.
        TemplateEntry template = AppData.templates.get(which);
        if (template != null) {
            for (ScheduleEntry entry : template.schedules) {
                // A new entry is filled for each template entry instead of adding the template's
                // own object to the list.
                ScheduleEntry schedule = new ScheduleEntry();
                schedule.copyFrom(entry);
                fragment.schedules.add(schedule);
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.setSyncHintVisible(true);
        }
        // Runs even when nothing was added, keeping the empty hint in step with the list.
        fragment.updateEmptyHint();
    }
}
