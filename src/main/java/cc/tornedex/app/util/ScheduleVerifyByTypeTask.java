/*
 * Runs in the background to connect to the outlet, send the toggle, lock and unlock confirms, and
 * then send one command per UTC slot, picking the command from the slot's name. verifySlot follows
 * each slot to cover a slot that is already running. The combined outcome decides which of
 * onSuccess and onFailure runs. That happens in finish on the UI thread, after the wake lock is
 * released and onFinish has run.
 */
package cc.tornedex.app.util;

import android.os.AsyncTask;
import android.util.Log;

import cc.tornedex.app.store.PeriodConfig;

import java.util.List;

class ScheduleVerifyByTypeTask extends AsyncTask<Void, Integer, Boolean> {

    final ScheduleSyncManager manager;
    final List<PeriodConfig> slots;
    final Runnable onFinish;
    final Runnable onSuccess;
    final Runnable onFailure;

    ScheduleVerifyByTypeTask(ScheduleSyncManager m, List<PeriodConfig> source, Runnable taskFinished, Runnable succeeded, Runnable failed){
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
                done = manager.api.confirmToggle();
                done = manager.api.confirmLock() && done;
                done = manager.api.confirmUnlock() && done;
                if (done)
                {
                    for (PeriodConfig m : slots)
                    {
                        Log.d("OutletPageSchedulesFragment", m.name + " | " + m.dayOfWeek + " | " + m.startHour + ":" + m.startMinute + " ~ " + m.endHour + ":" + m.endMinute);
                        // Pauses 100 ms before each slot, so 50 slots add about five seconds.
                        Thread.sleep(100);
                        // As built by buildSlots, a WEEK_ON half always ends at 24:00, so only its
                        // start is sent, and a WEEK_OFF half always starts at 0:00, so only its
                        // end is sent.
                        if (m.name.equals("WEEK_ON")) {
                            done = manager.api.sendTimeSlotAck(m.dayOfWeek, m.startHour, m.startMinute) && done;
                        } else if (m.name.equals("WEEK_OFF")) {
                            done = manager.api.sendRepeatedSlotAck(m.dayOfWeek, m.endHour, m.endMinute) && done;
                        } else if (m.name.equals("DAY")) {
                            done = manager.api.sendSlotConfigAck(m.startHour, m.startMinute, m.endHour, m.endMinute) && done;
                        } else {
                            // WEEK slots, and any other name not matched above, go as a single
                            // start-to-end command on the same day.
                            done = manager.api.sendScheduleSlotAck(m.dayOfWeek, m.startHour, m.startMinute, m.dayOfWeek, m.endHour, m.endMinute) && done;
                        }

                        done = manager.verifySlot(m) && done;
                    }
                }
                result=done;
            }
        }
        catch (Exception ex)
        {
            // Any exception, including an interrupted sleep, leaves result false.
            Log.e("OutletPageSchedulesFragment",String.valueOf(ex.getMessage()));
            AppUtil.reportError(manager.context, ex);
        }
        return result;
    }

    protected void finish(Boolean result) {
        WakeLockHelper.releaseWakeLock();
        if (onFinish != null) {
            onFinish.run();
        }
        // result is unboxed here; doInBackground always returns a non-null value.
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
