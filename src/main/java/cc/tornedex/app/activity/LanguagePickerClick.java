/*
 * Click handler that opens a single-choice dialog, titled from a string resource, listing items
 * with checkedIndex preselected; a pick is handled by LanguageChoiceListener, which reads this
 * object's activity, items and label.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

class LanguagePickerClick implements View.OnClickListener {
    final SettingsActivity activity; final String[] items; final int checkedIndex; final TextView label;

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setCustomTitle(AppUtil.createTitleView(activity.context, activity.getString(R.string.activity_setting_pop_lang_ttl)));
        // The order of items must match LanguageChoiceListener, which maps index 0 to en_US and
        // any other index to zh_TW.
        builder.setSingleChoiceItems(items, checkedIndex, new LanguageChoiceListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    LanguagePickerClick(SettingsActivity activity, String[] items, int checkedIndex, TextView label) {
        this.activity = activity;
        this.items = items;
        this.checkedIndex = checkedIndex;
        this.label = label;
    }
}
