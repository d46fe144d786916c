package cc.tornedex.app.activity;

import android.content.DialogInterface;

import cc.tornedex.app.store.OutletStore;

class LanguageChoiceListener implements DialogInterface.OnClickListener {
    final LanguagePickerClick parent;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set the language code to settings
        parent.activity.settings.localeCode = which == 0 ? "en_US" : "zh_TW";
        // Update language text
        parent.label.setText(parent.items[which]);
        // Dismiss the dialog
        dialog.dismiss();

        // Save settings
        OutletStore.saveSettings(parent.activity.context);

        // Settings are saved before recreate so the rebuilt activity loads the chosen locale; the
        // static flag marks the change for MainActivity.
        parent.activity.applyLanguage();
        MainActivity.needsRecreate = true;
        // Recreate the activity using the new language
        parent.activity.recreate();
    }

    LanguageChoiceListener(LanguagePickerClick parent) {
        this.parent = parent;
    }
}
