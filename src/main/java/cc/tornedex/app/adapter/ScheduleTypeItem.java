package cc.tornedex.app.adapter;

/**
 * Title and icon for one row; the adapter field is only stored.
 */
class ScheduleTypeItem {

	final ScheduleTypeAdapter adapter;
	public String title;
	public int iconRes;

	public ScheduleTypeItem(ScheduleTypeAdapter adapter, String title, int iconRes) {
		this.adapter = adapter;
		this.title = title;
		this.iconRes = iconRes;
	}
}
