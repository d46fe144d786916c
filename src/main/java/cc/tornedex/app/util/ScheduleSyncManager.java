/*
 * Turns the outlet's local-time schedules into UTC weekly slots and pushes them to the device
 * through the Bluetooth helper, or uploads the raw schedules to the cloud. buildSlots does the
 * time-zone conversion. verifySchedules, verifyCloudSchedules and verifySchedulesNow each build
 * the slots and refuse more than 50. They then connect, send three confirm commands and one
 * command per slot, and verifySlot adds an extra command for a slot that is running now. The async
 * entry points take a screen wake lock and run beforeTask on the caller's thread; the task they
 * start releases the lock and runs the callbacks.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.PeriodConfig;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.store.TimeZoneEntry;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSyncManager {

	 /**
	  * These fields are package-private because the task classes read context, deviceInfo,
	  * schedules and api directly.
	  */
	 Context context;
	 OutletEntry deviceInfo;
	 List<ScheduleEntry> schedules;
	 BluetoothDeviceUtil api;
	 
	 public ScheduleSyncManager(Context ctx, BluetoothDeviceUtil device, OutletEntry outletInfo, List<ScheduleEntry> list)
	 {
		 this.context=ctx;
		 this.deviceInfo=outletInfo;
		 this.schedules=list;
		 this.api=device;
	 }
	 
	 // If the slot is running right now, also sends its end as an extended schedule for the current week
	 final boolean verifySlot(PeriodConfig m)
	 {
		 // Starts true, so a slot that is not running now counts as success without sending
		 // anything.
		 boolean result=true;
		 UtcCalendar c=new UtcCalendar();
		 // Now and the slot bounds are all minutes since UTC midnight; for example, 13:05 gives
		 // 785.
		 int now=(c.getHour() * 60) + c.getMinute();
		 // dayOfWeek runs from 0 for Sunday to 6 for Saturday, as in UtcCalendar, and -1 matches
		 // every day.
		 if (m.dayOfWeek==c.getDayOfWeek() || m.dayOfWeek==-1)
		 {
			 int t1=(m.startHour * 60) + m.startMinute;
			 int t2=(m.endHour * 60) + m.endMinute;
			 
			 // The comparison is strict, so at exactly the start or end minute no extended
			 // schedule is sent.
			 if (t1 < now && now < t2)
			 {
				 int t2h = m.endHour;
				 int t2m = m.endMinute;
				 // Computes the minute just before the end: 10:30 becomes 10:29 and 10:00 becomes
				 // 9:59, while 0:00 stays 0:00 because neither branch applies.
				 if (m.endMinute >= 1)
				 {
					t2m--;
				 }
				 else if (m.endMinute==0 && m.endHour>=1)
				 {
					t2h--;
					t2m=59;
				 }
				 // Hours are counted from the start of the week, so on Tuesday (2) a slot ending
				 // at 10:00 is sent as hour 57 minute 59 to hour 58 minute 0.
				 int dayHours = c.getDayOfWeek() * 24;

				 Log.d("ScheduleTab", "特別 schedule: 周數=" + c.getWeekOfYear() + ", UTC 時數=" + (dayHours + t2h) + "~" + (m.endHour + dayHours) + ", 分=" + t2m + "~" + m.endMinute);

				 // The year goes as two digits and the week as WEEK_OF_YEAR minus one; whether the
				 // send succeeds becomes the method's result.
				 result = api.sendExtendedScheduleAck(c.getYear()%100, c.getWeekOfYear() - 1, t2h + dayHours, t2m, c.getYear()%100, c.getWeekOfYear() - 1, dayHours + m.endHour, m.endMinute);
			 }
		 }
		 return result;
	 }
	 
	 // Converts the local schedules to UTC slots, splitting slots that cross midnight
	 private List<PeriodConfig> buildSlots(){
		 List<PeriodConfig> result = new ArrayList<PeriodConfig>();
		 // The offset is subtracted from minutes of the day, so local time minus offset gives UTC
		 // in minutes. A zone name the table does not list falls back to the outlet's own offset.
		 TimeZoneEntry zone = AppData.findTimezoneByMsid(deviceInfo.timeZoneName);
		 int localOffset = zone != null ? AppUtil.getTimeZoneOffsetById(zone.id) : deviceInfo.timeZoneOffset;
		 for (ScheduleEntry s : schedules)
		 {
			if (s.active)
			{
				 // With offset 480 (UTC+8), local 06:00 to 10:00 gives start -120 and end 120.
				 // That lands in the last positive-offset branch and yields WEEK_ON on the
				 // previous day from 22:00 to 24:00 plus WEEK_OFF on the same day from 0:00 to
				 // 2:00.
				 int startMinute = s.startHour*60 + s.startMinute - localOffset;
				 int endMinute = s.endHour*60 + s.endMinute - localOffset;
				 for (int week : s.daysOfWeek)
				 {
					 // An end that is not after its start means the slot runs past midnight, so
					 // one day is added; with offset 0, 22:00 to 02:00 becomes 1320 to 1560.
					 if (startMinute >= endMinute)
					 {
						 endMinute += 24*60;
					 }

					 if (localOffset >=0)
					 {
						 if (startMinute >= 0 && endMinute >= 0 && endMinute < 1440)
						 {
							 result.add(new PeriodConfig("WEEK", week, startMinute / 60, startMinute % 60, endMinute / 60, endMinute % 60));
						 }
						 else if (startMinute >= 0 && endMinute >= 1440)
						 {
							 int offEnd = endMinute - 1440;
							 result.add(new PeriodConfig("WEEK_ON", week, startMinute / 60, startMinute % 60, 24, 0));
							 // Moves to the next day for the part after UTC midnight, wrapping
							 // Saturday (6) to Sunday (0).
							 week = week + 1 > 6 ? 0 : week + 1;
							 result.add(new PeriodConfig("WEEK_OFF", week, 0, 0, offEnd / 60, offEnd % 60));
						 }
						 else if (startMinute < 0 && endMinute < 0)
						 {
							 int shiftedStart = startMinute + 1440;
							 int shiftedEnd = endMinute + 1440;
							 // Both ends fell before UTC midnight, so the whole slot moves to the
							 // previous day, with Sunday wrapping to Saturday.
							 week = week - 1 < 0 ? 6 : week - 1;
							 result.add(new PeriodConfig("WEEK", week, shiftedStart / 60, shiftedStart % 60, shiftedEnd / 60, shiftedEnd % 60));
						 }
						 else
						 {
							 //startMinute < 0 && endMinute >= 0
							 int shiftedStart = startMinute + 1440;
							 // A slot cut at UTC midnight is sent as a WEEK_ON half ending at
							 // 24:00 and a WEEK_OFF half starting at 0:00.
							 result.add(new PeriodConfig("WEEK_ON", week - 1 < 0 ? 6 : week - 1, shiftedStart / 60, shiftedStart % 60, 24, 0));

							 result.add(new PeriodConfig("WEEK_OFF", week, 0, 0, endMinute / 60, endMinute % 60));
						 }
					 }
					 else if (localOffset < 0)
					 {
						 // With a negative offset the UTC times move later: offset -300 and local
						 // 22:00 to 23:00 give 1620 to 1680, shifted to 03:00 to 04:00 on the next
						 // day.
						 if (startMinute >= 1440 && endMinute >= 1440 && endMinute < 1440*2)
						 {
							 int shiftedStart = startMinute - 1440;
							 int shiftedEnd = endMinute - 1440;
							 week = week + 1 > 6 ? 0 : week + 1;

							 result.add(new PeriodConfig("WEEK", week ,  shiftedStart / 60, shiftedStart % 60, shiftedEnd / 60, shiftedEnd % 60));
						 }
						 else if (startMinute >= 1440 && endMinute >= 1440 * 2)
						 {
							 int shiftedStart = startMinute - 1440;
							 int shiftedEnd = endMinute - 1440 * 2;
							 result.add(new PeriodConfig("WEEK_ON", week + 1 > 6 ? 0 : week + 1, shiftedStart / 60, shiftedStart % 60, 24, 0));

							 // Adds two days with wrap-around, so Friday (5) becomes Sunday (0)
							 // and Saturday (6) becomes Monday (1).
							 week = week + 2 > 6 ? week - 5 : week + 2;

							 result.add(new PeriodConfig("WEEK_OFF", week, 0, 0, shiftedEnd / 60, shiftedEnd % 60));
						 }
						 else if (startMinute < 1440 && endMinute < 1440)
						 {
							 result.add(new PeriodConfig("WEEK", week, startMinute / 60, startMinute % 60, endMinute / 60, endMinute % 60));
						 }
						 else
						 {
							 //startMinute < 1440 && endMinute >= 1440
							 int offEnd = endMinute - 1440;
							 result.add(new PeriodConfig("WEEK_ON", week, startMinute / 60, startMinute % 60, 24, 0));
							 week = week + 1 > 6 ? 0 : week + 1;

							 result.add(new PeriodConfig("WEEK_OFF", week, 0, 0, offEnd / 60, offEnd % 60));
						 }
					 }
				 }
			}
		 }
		 return result;
	 }
	 
	/**
	 * When more than 50 slots are built, an overflow dialog is shown and nothing is sent.
	 * Otherwise the screen lock taken here is released in ScheduleVerifyTask.finish before the
	 * callbacks run.
	 */
	public void verifySchedules(Runnable beforeTask,Runnable taskFinished, Runnable succeeded, Runnable failed){
		List<PeriodConfig> slots = buildSlots();
		if (slots.size() > 50)
		{
			AppUtil.createDialog(context,
					context.getString(R.string.outlet_schedules_alert_sync_local_result_ttl),
					context.getString(R.string.outlet_schedules_alert_sync_local_overflow_msg),
					context.getString(R.string.dialog_btn_ok)).show();
		}
		else
		{
				WakeLockHelper.acquireScreenLock(context);
				if (beforeTask != null)
				{
						beforeTask.run();
				}
				ScheduleVerifyTask vTask=new ScheduleVerifyTask( this,slots,taskFinished,succeeded,failed );
				vTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Synchronous form of verifySchedules that blocks the calling thread, sleeping 100 ms per
	 * slot. It returns false when there are more than 50 slots, when connect or any confirm or
	 * send fails, or on an exception, which is reported rather than thrown.
	 */
	public boolean verifySchedulesNow(){
		boolean result=false;
		List<PeriodConfig> slots = buildSlots();
		if (slots.size()<=50)
		{
			try
			{
				if (api.connect(deviceInfo.mac))
				{
					boolean done;
					// setup schedule
					done = api.confirmLock();
					// Each call sits left of &&, so it always runs even after an earlier failure,
					// and done ends true only if all calls succeeded.
					done = api.confirmUnlock() && done;
					done = api.confirmToggle() && done;
					if (done)
					{

						for (PeriodConfig m : slots)
						{
							Thread.sleep(100);
							done = api.sendScheduleSlotAck(m.dayOfWeek, m.startHour, m.startMinute, m.dayOfWeek, m.endHour, m.endMinute) && done;
							done = verifySlot(m) && done;
						}
					}
					result=done;
				}
			}
			catch (Exception ex)
			{
				AppUtil.reportErrorAsync(context, ex);
			}
		}
		return result;
	}
	
	/**
	 * Works like verifySchedules but starts ScheduleVerifyByTypeTask, which sends each slot with a
	 * command chosen by its name.
	 */
	public void verifyCloudSchedules(Runnable beforeTask,Runnable taskFinished, Runnable succeeded, Runnable failed){
		List<PeriodConfig> slots = buildSlots();
		if (slots.size() > 50)
		{
			AppUtil.createDialog(context,
					context.getString(R.string.outlet_schedules_alert_sync_local_result_ttl),
					context.getString(R.string.outlet_schedules_alert_sync_local_overflow_msg),
					context.getString(R.string.dialog_btn_ok)).show();
		}
		else
		{
			WakeLockHelper.acquireScreenLock(context);
			if (beforeTask != null)
			{
				beforeTask.run();
			}
			ScheduleVerifyByTypeTask vTask=new ScheduleVerifyByTypeTask(this,slots,taskFinished,succeeded,failed	);
			vTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Uploads the unconverted local schedules, so the 50-slot limit does not apply here.
	 */
	public void uploadSchedules(Runnable beforeTask,Runnable taskFinished, Runnable succeeded, Runnable failed) {
 
		WakeLockHelper.acquireScreenLock(context);
		if (beforeTask != null)
		{
			beforeTask.run();
		}
		ScheduleUploadTask uTask=new ScheduleUploadTask(this,taskFinished,succeeded,failed);
		uTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 
	}
}
