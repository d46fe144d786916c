package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.json.ReturnMessage;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WebApiClient;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Reads the cloud's UTC time ("yyyy-MM-dd HH:mm:ss", as the Result of a ReturnMessage or as the
 * plain body) and keeps how many minutes the phone clock is behind it in the AppData cache under
 * "ClockOffsetMinutes".
 */
class SyncTimeTask extends AsyncTask<Void, Void, Void> {
    final BaseActivity activity;

    SyncTimeTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            WebApiClient api = new WebApiClient();
            String body = api.getUtcNow();
            if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(body)) {
                String value = body.trim();
                if (value.startsWith("{")) {
                    ReturnMessage msg = new Gson().fromJson(value, ReturnMessage.class);
                    value = msg.Result == null ? "" : msg.Result.toString();
                } else if (value.startsWith("\"")) {
                    value = new Gson().fromJson(value, String.class);
                }
                Date serverNow = AppUtil.parseUtcDate(value);
                if (serverNow != null) {
                    long offset = serverNow.getTime() / 60000 - new UtcCalendar().getEpochMinutes();
                    AppData.putCache("ClockOffsetMinutes", offset);
                }
            }
        } catch (Exception ex) {
            AppUtil.reportError(activity, ex);
        }
        return null;
    }
}
