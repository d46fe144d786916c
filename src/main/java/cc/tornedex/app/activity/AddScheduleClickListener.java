/*
 * Click handler that forwards a tap on the empty-list add button to the schedule fragment's add
 * menu.
 */
package cc.tornedex.app.activity;

import android.view.View;

class AddScheduleClickListener implements View.OnClickListener {
    final ScheduleListFragment fragment;

    AddScheduleClickListener(ScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAddMenu();
    }
}
