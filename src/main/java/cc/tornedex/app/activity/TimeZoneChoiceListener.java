/*
 * Applies the picked row of the time zone dialog. The which index points into AppData.timeZones in
 * the same order the picker listed the rows, and the choice is stored as selectedTimeZone rather
 * than on the outlet.
 */
package cc.tornedex.app.activity;

import android.content.DialogInterface;

import cc.tornedex.app.store.AppData;

class TimeZoneChoiceListener implements DialogInterface.OnClickListener {
    final TimeZonePickerClickListener parent;

    TimeZoneChoiceListener(TimeZonePickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.activity.selectedTimeZone = AppData.timeZones.get(which);
        this.parent.activity.timezoneText.setText(this.parent.activity.isChineseLocale ? this.parent.activity.selectedTimeZone.localName : this.parent.activity.selectedTimeZone.name);
        // Dismissing here closes the dialog on a single tap, with no confirm button.
        dialog.dismiss();
    }
}
