/*
 * Deletes the schedule at a fixed position from the adapter's list, then redraws the rows and runs
 * the adapter's change listener.
 */
package cc.tornedex.app.adapter;

class ScheduleRemover implements Runnable {

	final ScheduleListAdapter adapter;
	final int position;

	ScheduleRemover(ScheduleListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {

		adapter.schedules.remove(position);
		adapter.notifyDataSetChanged();
		adapter.notifyChanged();
	}
}
