/*
 * Result callback of the schedule editor. It copies a saved entry into the fragment's list,
 * appending when addingNew is set and otherwise overwriting the entry at idx.
 */
package cc.tornedex.app.activity;

import cc.tornedex.app.store.ScheduleEntry;

class ScheduleSavedListener implements ScheduleListener {
    final ScheduleListFragment fragment;
    final int idx;

    ScheduleSavedListener(ScheduleListFragment fragment, int idx) {
        this.fragment = fragment;
        this.idx = idx;
    }

    @Override
    public void onScheduleResult(boolean saved, ScheduleEntry entry) {
        // A cancel or a null entry changes nothing, yet the empty hint is still rechecked below.
        if (saved && entry != null) {
            if (fragment.addingNew) {
                // A new ScheduleEntry is filled from the result, so the list does not hold the
                // editor's own object.
                ScheduleEntry schedule = new ScheduleEntry();
                schedule.copyFrom(entry);
                fragment.schedules.add(schedule);
            } else
                fragment.schedules.get(idx).copyFrom(entry);

            fragment.adapter.notifyDataSetChanged();
            fragment.setSyncHintVisible(true);
        }
        fragment.updateEmptyHint();
    }
}
