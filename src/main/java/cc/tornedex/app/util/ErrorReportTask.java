/*
 * Moves AppUtil.reportError onto a worker thread for reportErrorAsync. reportError builds the
 * stack-trace text, posts it and swallows its own failures.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.AsyncTask;

final class ErrorReportTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final Throwable error;

    ErrorReportTask(Context context, Throwable error) {
        this.context = context;
        this.error = error;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppUtil.reportError(context, error);
        return null;
    }
}
