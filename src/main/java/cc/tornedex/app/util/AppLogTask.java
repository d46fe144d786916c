/*
 * Runs AppUtil.sendAppLog off the calling thread for AppUtil.logAppEvent. Its boolean result and
 * any exception are both discarded, and doInBackground always returns an empty string, so the
 * caller learns nothing about delivery.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.AsyncTask;

final class AppLogTask extends AsyncTask<Void, Void, String> {
    final Context context;
    final String logMsg;
    final String logType;
    final String logDetail;

    AppLogTask(Context context, String logType, String logMsg, String logDetail) {
        this.context = context;
        this.logMsg = logMsg;
        this.logType = logType;
        this.logDetail = logDetail;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            AppUtil.sendAppLog(context, logType, logMsg, logDetail);
        } catch (Exception ignored) {
        }
        return "";
    }
}
