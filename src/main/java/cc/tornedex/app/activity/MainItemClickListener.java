/*
 * Forwards a list tap to MainActivity.selectDrawerItem with the row position; the tapped view and
 * the row id go unused.
 */
package cc.tornedex.app.activity;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectDrawerItem(position);
    }
}
