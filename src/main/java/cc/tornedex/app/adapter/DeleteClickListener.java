/*
 * Opens the adapter's delete confirmation for the row position captured when the row was bound.
 */
package cc.tornedex.app.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

	final ScheduleListAdapter adapter;
	final int position;

	DeleteClickListener(ScheduleListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.showDeleteDialog(position).show();
	}
	
}
