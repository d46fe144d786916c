/*
 * Opens OutletActivity for the grid item the user taps.
 */
package cc.tornedex.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class OutletItemClickListener implements AdapterView.OnItemClickListener {

    final OutletListFragment fragment;

    OutletItemClickListener(OutletListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Launch the Outlet activity
        Intent intent = new Intent(fragment.getActivity(), OutletActivity.class);
        // Sends only the tapped item's index in the grid adapter, not the outlet itself.
        intent.putExtra(OutletActivity.positionExtra, position);
        fragment.startActivity(intent);
    }
}
