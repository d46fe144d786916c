/*
 * Shows a single-choice list of the country codes in AppData.billRates so the user can pick a
 * bill-rate region. RegionSelectListener applies the choice.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.CurrencyRate;
import cc.tornedex.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

class RegionChoiceClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    RegionChoiceClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Items keep the order of billRates, so a tapped position can index billRates directly.
        List<String> rgnItems = new ArrayList<>();
        for (CurrencyRate r : AppData.billRates) {
            rgnItems.add(r.countryCode);
        }
        String[] rgnArr = rgnItems.toArray(new String[rgnItems.size()]);

        // The pre-checked item is the rate already picked in this activity or, if none has been
        // picked yet, the outlet's stored country code.
        int selected;
        if (activity.selectedRate != null) {
            selected = AppData.indexOfRate(activity.selectedRate.countryCode);
        } else {
            selected = AppData.indexOfRate(activity.outlet.countryCode);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.context);
        dialogBuilder.setCustomTitle(AppUtil.createTitleView(activity.context, activity.getString(R.string.outlet_setting_bill_rate_region)));
        dialogBuilder.setSingleChoiceItems(rgnArr, selected, new RegionSelectListener(this));
        dialogBuilder.create().show();
    }
}
