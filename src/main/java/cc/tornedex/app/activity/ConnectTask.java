/*
 * Background task that connects the BTCommandTest's btCommand to its macAddress, then on the UI
 * thread shows a success or failure toast; loadInfo runs only after a successful connect.
 */
package cc.tornedex.app.activity;

import android.os.AsyncTask;
import android.widget.Toast;

class ConnectTask extends AsyncTask<String, Integer, Boolean> {
    final BTCommandTest activity;

    @Override
    protected Boolean doInBackground(String... params) {
        return activity.btCommand.connect(activity.macAddress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The progress dialog is dismissed in both outcomes.
        activity.progressDialog.dismiss();

        if(result) {
            // Connected
            Toast.makeText(activity.getApplicationContext(), "連線成功：" + activity.macAddress, Toast.LENGTH_SHORT).show();
            activity.loadInfo();
        } else {
            // Could not connect
            Toast.makeText(activity.getApplicationContext(), "連線失敗：" + activity.macAddress, Toast.LENGTH_SHORT).show();
        }
    }

    ConnectTask(BTCommandTest activity) {
        this.activity = activity;
    }
}
