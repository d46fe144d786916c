package cc.tornedex.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.tornedex.app.activity.RawUploadService;

public class AlarmActionReceiver extends BroadcastReceiver {

    public static void scheduleUploads(Context context) {
        // schedule an action to start uploading periodically
        scheduleAlarm(context);
    }

    private static void scheduleAlarm(Context context) {
        // set an alarm to fire every 2 hours or so
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmActionReceiver.class);
        // FLAG_CANCEL_CURRENT means calling this again replaces the earlier PendingIntent instead
        // of adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // push the first alarm ahead depending on the current minute; each minute takes exactly one
        // offset, so the first alarm lands between twenty and forty minutes past an hour
        UtcCalendar timeHelper = new UtcCalendar();
        if (timeHelper.getMinute() < 10) {
            timeHelper.addMinutes(85);
        } else if (timeHelper.getMinute() < 20) {
            timeHelper.addMinutes(75);
        } else if (timeHelper.getMinute() >= 20 && timeHelper.getMinute() <= 40) {
            timeHelper.addMinutes(60);
        } else if (timeHelper.getMinute() <= 50) {
            timeHelper.addMinutes(45);
        } else {
            timeHelper.addMinutes(35);
        }

        // Epoch minutes times 60,000 gives milliseconds for the first trigger time.
        long alignTime = timeHelper.getEpochMinutes() * 60L * 1000L;
        // Every two hours; inexact, so the system may shift or batch it.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, alignTime, AlarmManager.INTERVAL_HOUR * 2, pIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // only start the service here
        Intent serviceIntent = new Intent(context, RawUploadService.class);
        // Each alarm only starts RawUploadService; the upload work runs there.
        context.startService(serviceIntent);
    }
}
