/*
 * Loads the users and device models linked to the current outlet from the web API in the
 * background. On the UI thread it writes them into two text fields of the outlet fragment. The
 * WebApiClient is kept as a field so the fetch's response code can be checked afterwards. A
 * failure is reported asynchronously and yields an empty string, which leaves both fields
 * unchanged.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;

import cc.tornedex.app.json.JOutletLinkedInfo;
import cc.tornedex.app.json.JUser;
import cc.tornedex.app.json.JUserDevice;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.WebApiClient;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

class LinkedInfoLoadTask extends AsyncTask<Void, Void, String> {
    final OutletFragment fragment;
    WebApiClient client;

    LinkedInfoLoadTask(OutletFragment fragment) {
        this.fragment = fragment;
        this.client = new WebApiClient();
    }

    protected String fetchLinkedInfo(Void... params) {
        String linkedInfo = "";
        try {
            linkedInfo = client.getOutletLinkedInfo(fragment.outlet.getMac());
        } catch (Exception ex) {
            AppUtil.reportErrorAsync(fragment.activity, ex);
        }
        return linkedInfo;
    }

    protected void displayLinkedInfo(String linkedInfo) {
        // Parsing needs both an HTTP 200 and a non-empty body.
        if (client.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(linkedInfo)) {
            Gson gson = new Gson();
            JOutletLinkedInfo info = gson.fromJson(linkedInfo, JOutletLinkedInfo.class);
            if (info != null) {
                String usersText = "";
                if (info.Users != null && info.Users.size() > 0) {
                    for (JUser user : info.Users) {
                        usersText += user.FullName + "\n";
                    }
                    // Drops the newline after the last name; the size check above guarantees at
                    // least one entry here.
                    usersText = usersText.substring(0, usersText.length() - 1);
                } else
                    usersText = "0";
                fragment.notesUsersText.setText(usersText);

                String devicesText = "";
                if (info.UserDevices != null && info.UserDevices.size() > 0) {
                    for (JUserDevice device : info.UserDevices) {
                        // Underscores become a slash and a space, and the text is upper-cased, so
                        // a_b shows as A/ B.
                        devicesText += device.Model.replace("_", "/ ").toUpperCase() + "\n";
                    }
                    devicesText = devicesText.substring(0, devicesText.length() - 1);
                } else
                    devicesText = "0";
                fragment.notesDevicesText.setText(devicesText);
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchLinkedInfo(params);
    }

    @Override
    protected void onPostExecute(String linkedInfo) {
        displayLinkedInfo(linkedInfo);
    }
}
