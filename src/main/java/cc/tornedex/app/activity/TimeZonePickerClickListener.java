/*
 * Opens a single-choice dialog of every time zone in AppData.timeZones, labelled in Chinese or
 * English according to the locale, with the current zone preselected; TimeZoneChoiceListener
 * handles the pick.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.view.View;

import cc.tornedex.app.R;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.TimeZoneEntry;
import cc.tornedex.app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 時區選單
 */
class TimeZonePickerClickListener implements View.OnClickListener {
    final OutletSettingActivity activity;

    TimeZonePickerClickListener(OutletSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<String> listItems = new ArrayList<String>();
        for (TimeZoneEntry e : AppData.timeZones) {
            String sitem = this.activity.isChineseLocale ? e.localName : e.name;
            listItems.add(sitem);
        }
        // The labels keep the list order, so a row index maps straight back into
        // AppData.timeZones.
        String[] items = listItems.toArray(new String[listItems.size()]);

        int index;
        // A zone already chosen on this screen wins; otherwise the outlet's stored time zone name
        // is looked up.
        if (this.activity.selectedTimeZone != null) {
            index = AppData.indexOfTimezone(this.activity.selectedTimeZone.msid);
        } else {
            index = AppData.indexOfTimezone(this.activity.outlet.timeZoneName);
        }

        AlertDialog.Builder b = new AlertDialog.Builder(this.activity.context);
        b.setCustomTitle(AppUtil.createTitleView(this.activity.context, this.activity.getString(R.string.outlet_setting_pop_edit_timezone_ttl)));
        // If the lookup returns -1, no row starts checked.
        b.setSingleChoiceItems(items, index, new TimeZoneChoiceListener(this));

        AlertDialog d = b.create();
        d.show();
    }
}
