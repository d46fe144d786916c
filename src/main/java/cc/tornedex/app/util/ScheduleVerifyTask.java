/*
 * Runs in the background to push UTC slots to the outlet, sending each slot as a single
 * start-to-end command. It connects, sends the lock, unlock and toggle confirms, then sends each
 * slot after a 100 ms pause, and verifySlot adds a command for a slot that is running now. Failure
 * of any step, or an exception, makes the result false, and onPostExecute passes it to finish on
 * the UI thread.
 */
package cc.tornedex.app.util;

import android.os.AsyncTask;
import android.util.Log;

import cc.tornedex.app.store.PeriodConfig;

import java.util.List;

class ScheduleVerifyTask extends  AsyncTask <Void, Integer, Boolean>{
	
	final ScheduleSyncManager manager;	
	final List<PeriodConfig> slots ;
	final Runnable onFinish;
	final Runnable onSuccess;
	final Runnable onFailure;
	
	ScheduleVerifyTask(ScheduleSyncManager m,List<PeriodConfig> source,Runnable taskFinished, Runnable succeeded, Runnable failed){
		 this.manager=m;
		 this.slots=source;
		 this.onFinish=taskFinished;
		 this.onSuccess=succeeded;
		 this.onFailure=failed;	
	}
	 
 @Override
 protected Boolean doInBackground(Void... params) {
	 boolean result=false;
 	try
 	{
 		if (manager.api.connect(manager.deviceInfo.mac))
 		{
			boolean done;
	 		// setup schedule
			done = manager.api.confirmLock();
			// The calls come before &&, so every confirm is sent even after a failure.
			done = manager.api.confirmUnlock() && done;
			done = manager.api.confirmToggle() && done;
			// If any confirm failed, no slot is sent and result is false.
			if (done)
			{
				for (PeriodConfig m : slots)
				{
					Thread.sleep(100);
					done = manager.api.sendScheduleSlotAck(m.dayOfWeek, m.startHour, m.startMinute, m.dayOfWeek, m.endHour, m.endMinute) && done;			
					done = manager.verifySlot(m) && done;
				}
			}				
			result=done;
 		}
 	}
 	catch (Exception ex)
 	{
 		Log.e("OutletPageSchedulesFragment",String.valueOf(ex.getMessage()));
		AppUtil.reportError(manager.context, ex);	
 	}
 	return result;
 }

	/**
	 * Releases the wake lock first. onFinish runs here, just before the result
	 * callback.
	 */
	protected void finish(Boolean result) {
		WakeLockHelper.releaseWakeLock();
		if (onFinish != null) {
			onFinish.run();
		}
		if (result)
		{
			if (onSuccess != null){ onSuccess.run();}
		}
		else
		{
			if (onFailure != null){ onFailure.run();}
		}
	}
 @Override
 protected void onPostExecute(Boolean result) {
	 finish(result);
	  
 }
}
