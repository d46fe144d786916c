/*
 * Probes an outlet in the background: it connects by MAC, reads live watt and voltage, reads the
 * power state and may sync the outlet clock. Then, on the UI thread, it either shows the readings
 * or marks the fragment disconnected. Results pass through fields shared with OutletFragment
 * (watt, voltage, started, outlet.updatedAt) and through this task's powerOn. Cancellation is
 * checked between device steps. A slow refresh is scheduled afterwards whenever the fragment is
 * visible.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.UtcCalendar;

class ConnectionProbeTask extends AsyncTask<Void, Void, Boolean> {
    final OutletFragment fragment;
    final Runnable onSuccess;
    private Boolean powerOn;

    ConnectionProbeTask(OutletFragment fragment, Runnable onSuccess) {
        this.fragment = fragment;
        this.onSuccess = onSuccess;
    }

    protected Boolean checkConnection(Void... params) {
        Boolean success = false;
        if (fragment.deviceController.connect(fragment.outlet.mac)) {
            // 取得即時讀數
            if (!isCancelled()) {
                int[] values = fragment.deviceController.fetchLiveReading();
                if (values != null) {
                    if (values.length == 2) {
                        // Raw readings are in tenths, so 2305 becomes 230.5. A reading of any
                        // other length keeps the previous watt and voltage, yet the probe can
                        // still succeed.
                        fragment.watt = values[0] / 10f;
                        fragment.voltage = values[1] / 10f;
                    }

                    if (!isCancelled()) {
                        // 取得開關狀態
                        AppUtil.sleep(50);
                        powerOn = fragment.deviceController.readPowerState();
                        if (powerOn != null && !isCancelled()) {
                            // 設定插座時間
                            UtcCalendar utcCal = new UtcCalendar();
                            // Runs only before the first success and once isExpired holds.
                            // updatedAt is then reset so the sync does not repeat on every probe.
                            if (!fragment.started && utcCal.isExpired(fragment.outlet.updatedAt, 30)) {
                                AppUtil.sleep(50);
                                fragment.deviceController.syncClockAck();
                                fragment.outlet.updatedAt = utcCal.getEpochMinutes();
                            }
                            fragment.started = true;
                            // Reached only when connect, live reading and power state all
                            // succeeded and no cancel was seen at any check.
                            success = true;
                        }
                    }
                }
            }
        }
        return success;
    }

    protected void onProbeResult(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            fragment.updateReadings(fragment.watt, fragment.voltage);
            // powerOn is non-null here because success is set only after that check.
            fragment.setPowerState(powerOn ? 1 : 0);
            fragment.showRealTime();

            if (onSuccess != null)
                onSuccess.run();
        } else {
            // On failure the fragment drops to its disconnected state and its pending tasks are
            // cancelled before the refresh below.
            fragment.onDisconnected();
            fragment.cancelPendingTasks();
        }
        // The refresh is rescheduled on both outcomes, so a visible fragment keeps probing, while
        // a hidden one is not rescheduled here.
        if (fragment.visibleToUser)
            fragment.scheduleRefresh(fragment.slowRefreshDelay);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkConnection(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onProbeResult(success);
    }
}
