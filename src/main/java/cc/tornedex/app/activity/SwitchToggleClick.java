/*
 * Click handler that flips the settings activity's 24-hour checkbox, copies the new checked state
 * into settings.is24Hour, then calls onSettingsChanged.
 */
package cc.tornedex.app.activity;

import android.view.View;

class SwitchToggleClick implements View.OnClickListener {
    final SettingsActivity activity;

    @Override
    public void onClick(View v) {
        boolean clicked = !activity.hourCheckBox.isChecked();
        activity.hourCheckBox.setChecked(clicked);
        activity.settings.is24Hour = activity.hourCheckBox.isChecked();
        activity.onSettingsChanged();
    }

    SwitchToggleClick(SettingsActivity activity) {
        this.activity = activity;
    }
}
