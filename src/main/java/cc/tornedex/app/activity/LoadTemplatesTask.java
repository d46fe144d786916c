package cc.tornedex.app.activity;

import android.content.Context;
import android.os.AsyncTask;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.TemplateEntry;
import cc.tornedex.app.util.CloudSyncUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills AppData.templates with the schedule templates. For each stored outlet in turn it asks the
 * cloud (which saves them in OutletStore) and, when the cloud does not answer, reads the ones
 * saved before; the first outlet with templates gives the list.
 */
class LoadTemplatesTask extends AsyncTask<Void, Void, List<TemplateEntry>> {
    final Context context;

    LoadTemplatesTask(BaseActivity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected List<TemplateEntry> doInBackground(Void... params) {
        List<TemplateEntry> templates = null;
        List<OutletEntry> outlets = OutletStore.getOutlets();
        if (outlets != null) {
            CloudSyncUtil cloud = new CloudSyncUtil(context);
            for (OutletEntry outlet : new ArrayList<>(outlets)) {
                if (cloud.syncSchedules(outlet.getMac())) {
                    templates = OutletStore.getTemplates(outlet.getMac());
                } else {
                    templates = OutletStore.loadTemplates(context, outlet.getMac());
                }
                if (templates != null && templates.size() > 0) {
                    break;
                }
            }
        }
        return templates;
    }

    @Override
    protected void onPostExecute(List<TemplateEntry> templates) {
        if (templates != null && AppData.templates.size() == 0) {
            AppData.templates.addAll(templates);
        }
    }
}
