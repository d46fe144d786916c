/*
 * Handles a tap in the region list. The tapped position selects the matching entry in billRates,
 * which becomes the activity's selectedRate and is applied with applyCurrencyRate before the
 * dialog closes.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

import cc.tornedex.app.store.AppData;

class RegionSelectListener implements DialogInterface.OnClickListener {
    final RegionChoiceClickListener listener;

    RegionSelectListener(RegionChoiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.selectedRate = AppData.billRates.get(which);
        listener.activity.applyCurrencyRate(listener.activity.selectedRate);
        dialog.dismiss();
    }
}
