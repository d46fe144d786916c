package cc.tornedex.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.util.AppUtil;

import java.util.Locale;

/**
 * Settings: 24-hour clock, language and the privacy page. settings is the store's own Account, so
 * what the rows change is what OutletStore saves.
 */
public class SettingsActivity extends BaseActivity {
    Account settings;
    CheckBox hourCheckBox;

    final void onSettingsChanged() {
        OutletStore.saveSettings(context);
    }

    /**
     * Applies the saved language and empties the caches, so the screens created next load their
     * lists and texts in it.
     */
    final void applyLanguage() {
        AppData.locale = settings.localeCode.toLowerCase().contains("zh") ? Locale.TAIWAN : Locale.US;
        AppUtil.setLocale(getApplication(), AppData.locale);
        AppData.languageCode = AppData.locale.getLanguage();
        clearCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.activity_setting_title);
        settings = OutletStore.getSettings();

        hourCheckBox = (CheckBox) findViewById(R.id.chk24Hour);
        hourCheckBox.setChecked(settings.is24Hour);
        findViewById(R.id.pnl24Hour).setOnClickListener(new SwitchToggleClick(this));

        String[] languages = getResources().getStringArray(R.array.setting_languages);
        int current = settings.localeCode.toLowerCase().contains("zh") ? 1 : 0;
        TextView languageText = (TextView) findViewById(R.id.txtLanguage);
        languageText.setText(languages[current]);
        findViewById(R.id.pnlLanguage).setOnClickListener(new LanguagePickerClick(this, languages, current, languageText));

        findViewById(R.id.txtPrivacy).setOnClickListener(new PrivacyLinkClick(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
