package cc.tornedex.app.adapter;

/**
 * Title and icon for one row.
 */
class ScheduleTypeItem {
	public String title;
	public int iconRes;

	public ScheduleTypeItem(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}
}
