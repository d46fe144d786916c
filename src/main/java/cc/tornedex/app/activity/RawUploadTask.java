/*
 * Background job of RawUploadService that runs one upload and sync pass after a Bluetooth scan. On
 * the worker thread it reloads the outlets, calls service.syncOutlet for each outlet whose MAC was
 * discovered, and then calls disableBluetoothIfNeeded. It then syncs user or per-outlet data and
 * schedules, gathers insight text, uploads a combined log and calls sendDevice. On the UI thread
 * it shows notifications and calls finishSync. The message strings and the outlets list live on
 * the service and are changed in place here.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.R;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;

class RawUploadTask extends AsyncTask<Void, Void, Void> {
    final RawUploadService service;
    /**
     * Gathers each matched MAC followed by " , ", for example "AA:BB , CC:DD , ", and is passed
     * with the uploaded log.
     */
    String matchedMacs = "";
    /**
     * Starts true. A single failed outlet sync or a caught exception sets it to false.
     */
    boolean uploadAllSuccess = true;
    /**
     * Built from the scan log, update messages and insights, and uploaded only when non-empty.
     */
    String finalMessage = "";

    RawUploadTask(RawUploadService service) {
        this.service = service;
    }

    /**
     * Runs on the AsyncTask worker thread, called from doInBackground.
     */
    protected Void uploadInBackground(Void... params)
    {
        try
        {
            // The outlet list is re-read from the store on every run and replaces the service's
            // list.
            service.outlets = OutletStore.getOutlets();
            // Counts every discovered address, whether or not it belongs to a stored outlet.
            int foundCount = service.discoveredMacs.size();
            int outletCount = service.outlets.size();

            service.logStatus("找到 "+ foundCount +" 個。裝置：" + outletCount + "。");

            for (OutletEntry d : service.outlets) {
                if (service.isDiscovered(d.mac)) {
                    matchedMacs += d.getMac() + " , ";
                    // syncOutlet comes before the && so every discovered outlet is tried even after
                    // a failure. A single failure keeps the flag false.
                    uploadAllSuccess = service.syncOutlet(d) && uploadAllSuccess;
                }
            }
            // Bluetooth goes off again (if this service turned it on) before the sync steps begin.
            service.disableBluetoothIfNeeded();
            // The service's log buffer joins the upload only when the scan found at least one
            // device.
            if (foundCount > 0) {
                finalMessage += service.logBuffer + "\n";
            }

            // When the user-level sync succeeds, the outlets are reloaded and every one is
            // reported as updated. Otherwise each outlet's data and schedules sync separately, and
            // only the successes are reported.
            if (AppUtil.syncUser(service.context, service.appSettings.email)) {
                service.outlets = OutletStore.getOutlets();
                for (OutletEntry d : service.outlets) {
                    service.appendOutletUpdate("[" + d.name + "] updated.\n");
                }
            } else {
                // sync for each outlet
                for (OutletEntry d : service.outlets) {
                    if (AppUtil.syncOutlet(service.context, d)) {
                        service.appendOutletUpdate("[" + d.name + "] updated.\n");
                    }
                    if (AppUtil.syncSchedules(service.context, d)) {
                        service.appendScheduleUpdate("[" + d.name + "] schedules updated.\n");
                    }
                }
            }

            // Both update messages are appended together when either one is non-empty.
            if (!AppUtil.isNullOrEmpty(service.outletUpdateMessage) || !AppUtil.isNullOrEmpty(service.scheduleUpdateMessage)) {
                finalMessage += service.outletUpdateMessage + "\n" + service.scheduleUpdateMessage + "\n";
            }

            // Insight text from each outlet accumulates on the service, where showResults reads it
            // again.
            for (OutletEntry d : service.outlets) {
                service.insightMessage += AppUtil.syncInsights(service.context, d);
            }
            if (!AppUtil.isNullOrEmpty(service.insightMessage)) {
                finalMessage += service.insightMessage + "\n";
            }

            // The log is uploaded only when something was gathered. sendDevice runs on every run
            // that reaches this point without an exception.
            if (!AppUtil.isNullOrEmpty(finalMessage)) {
                service.uploadLog(finalMessage, matchedMacs);
            }
            AppUtil.sendDevice(service.context);

        } catch (Exception e) {
            // Any failure marks the run unsuccessful and still turns Bluetooth back off before the
            // error is handled.
            uploadAllSuccess = false;
            // Bluetooth is released before the exception is logged, so a failure part-way does not
            // skip that step.
            service.disableBluetoothIfNeeded();
            service.logException(service.context, e);
        }
        return null;
    }

    /**
     * Runs on the UI thread after the background step and reads the messages that step left on the
     * service.
     */
    protected void showResults(Void result)
    {
        // The upload and update notifications appear only when notifications are enabled.
        // syncCount is passed where the fixed ids are passed below, and it is then advanced
        // through incrementSyncCount.
        if (service.appSettings.notifyEnabled) {
            AppUtil.showNotification(
                    service.context,
                    service.appSettings.syncCount,
                    service.getString(R.string.service_notify_upload_ttl),
                    service.logBuffer,
                    true, false);

            service.incrementSyncCount();

            if (!AppUtil.isNullOrEmpty(service.outletUpdateMessage) || !AppUtil.isNullOrEmpty(service.scheduleUpdateMessage)) {
                AppUtil.showNotification(
                        service.context,
                        RawUploadService.SYNC_NOTIFY_ID,
                        service.getString(R.string.service_notify_update_ttl),
                        service.outletUpdateMessage + service.scheduleUpdateMessage,
                        true, false);
            }
        }

        // The insight notification does not depend on notifyEnabled and appears whenever insight
        // text exists.
        if (!AppUtil.isNullOrEmpty(service.insightMessage)) {
            AppUtil.showNotification(
                    service.context,
                    RawUploadService.INSIGHT_NOTIFY_ID,
                    service.getString(R.string.service_notify_insight_ttl),
                    service.insightMessage,
                    true, false);
        }

        // finishSync comes last, after every notification has been posted.
        service.finishSync();
    }

    /**
     * Delegates so that the work and the result display live in named methods.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return uploadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResults(result);
    }
}
