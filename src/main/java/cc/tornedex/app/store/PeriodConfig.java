package cc.tornedex.app.store;

public class PeriodConfig {
	public String periodType = "WEEK";
	public int firstDay = 0;
	public int monthIndex = 0;
	public int dayOfMonth = 0;
	public int count = 0;
	public int offset = 0;

	public PeriodConfig() {
	}

	/**
	 * The last argument is stored in offset. With the no-argument constructor, periodType is
	 * "WEEK" and every number is 0.
	 */
	public PeriodConfig(String type, int first, int monthIdx, int day, int total, int offsetMs) {
		periodType = type;
		firstDay = first;
		monthIndex = monthIdx;
		dayOfMonth = day;
		count = total;
		offset = offsetMs;
	}
}
