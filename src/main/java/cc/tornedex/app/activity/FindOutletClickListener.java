/*
 * Forwards a tap to the owning OutletListFragment, which opens the outlet search screen.
 */
package cc.tornedex.app.activity;

import android.view.View;

class FindOutletClickListener implements View.OnClickListener {

    final OutletListFragment fragment;

    FindOutletClickListener(OutletListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openSearchOutlet();
    }
}
