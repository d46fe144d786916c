package cc.tornedex.app.store;

public class PeriodConfig {
	public String name = "WEEK";
	public int dayOfWeek = 0;
	public int startHour = 0;
	public int startMinute = 0;
	public int endHour = 0;
	public int endMinute = 0;

	public PeriodConfig() {
	}

	/**
	 * With the no-argument constructor, name is "WEEK" and every number is 0.
	 */
	public PeriodConfig(String type, int day, int fromHour, int fromMinute, int toHour, int toMinute) {
		name = type;
		dayOfWeek = day;
		startHour = fromHour;
		startMinute = fromMinute;
		endHour = toHour;
		endMinute = toMinute;
	}
}
