/*
 * Runs in the background to serialise the manager's local schedules into a JScheduleListReq and
 * post it through WebApiClient. Then, on the UI thread, it releases the wake lock and runs the
 * finish callback followed by the success or failure callback. Success needs both an HTTP 200
 * status and a non-empty body.
 */
package cc.tornedex.app.util;

import android.os.AsyncTask;

import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.json.JScheduleListReq;
import cc.tornedex.app.store.ScheduleEntry;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;

class ScheduleUploadTask extends AsyncTask<Void, Integer, String>{

	final ScheduleSyncManager manager;
	final Runnable onFinish;
	final Runnable onSuccess;
	final Runnable onFailure;

	/**
	 * Each task has its own client, so getResponseCode in finish reflects only this upload's
	 * request.
	 */
	WebApiClient wc=new WebApiClient();

	ScheduleUploadTask(ScheduleSyncManager m, Runnable taskFinished, Runnable succeeded, Runnable failed){
		this.manager=m;
		this.onFinish=taskFinished;
		this.onSuccess=succeeded;
		this.onFailure=failed;
	}
	@Override
	protected String doInBackground(Void... params) {
		String jsonResult ="";
		try
		{
			JScheduleListReq req = new JScheduleListReq();
			req.Mac=manager.deviceInfo.getMac();
			req.Schedules=new ArrayList<JOutletSchedule>();
			for (ScheduleEntry item : manager.schedules) {
				JOutletSchedule sc = new JOutletSchedule();
				sc.Active = item.active;
				sc.Name = item.name;
				// Times carry a fixed date; for example, 7:05 becomes "2000-01-01 07:05:00".
				sc.StartTime = String.format("2000-01-01 %02d:%02d:00", item.startHour, item.startMinute);
				sc.EndTime = String.format("2000-01-01 %02d:%02d:00", item.endHour, item.endMinute);
				sc.RepeatDoW="";
				// Days are joined with a trailing comma, so days 1 and 3 give "1,3,".
				for (Integer dow : item.daysOfWeek) {
					sc.RepeatDoW+=dow +",";
				}
				req.Schedules.add(sc);
			}
			jsonResult= wc.postSchedules(new Gson().toJson(req));
		} catch(Exception ex) {
			// On an exception the result stays empty.
			AppUtil.reportErrorAsync(manager.context,ex);
		}
		return jsonResult;
	}
	protected void finish(String jsonResult) {
		WakeLockHelper.releaseWakeLock();
		if (onFinish != null) {
			onFinish.run();
		}
		if(wc.getResponseCode()==HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jsonResult))
		{
			if (onSuccess != null){ onSuccess.run();}
		}
		else
		{
			if (onFailure != null){ onFailure.run();}
		}
	}
	@Override
	protected void onPostExecute(String result) {
		finish(result);
	}
}
