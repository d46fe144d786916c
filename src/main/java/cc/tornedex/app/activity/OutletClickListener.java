/*
 * Item-click handler for the search list: it stops discovery, takes the FoundDevice at the clicked
 * position from outletList, and opens outlet settings for its MAC address unless OutletStore
 * already has that outlet, in which case a toast shows the address. Discovery is cancelled in both
 * cases, and position must index outletList.
 */
package cc.tornedex.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.tornedex.app.R;
import cc.tornedex.app.store.FoundDevice;
import cc.tornedex.app.store.OutletStore;

class OutletClickListener implements AdapterView.OnItemClickListener {
    final SearchOutletActivity activity;

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Cancel discovery
        activity.bluetoothAdapter.cancelDiscovery();

        // Get the device MAC address
        FoundDevice device = activity.outletList.get(position);
        String mac = device.mac;

        if (!OutletStore.hasOutlet(mac))
            activity.openOutletSettings(mac);
        else {
            // Show warning
            Toast.makeText(activity.getApplicationContext(), mac + " " + activity.getString(R.string.search_outlet_exist), Toast.LENGTH_SHORT).show();
        }
    }

    OutletClickListener(SearchOutletActivity activity) {
        this.activity = activity;
    }
}
