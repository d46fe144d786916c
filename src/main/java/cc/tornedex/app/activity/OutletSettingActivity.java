/*
 * Edits the settings of one outlet, named by the MAC in the intent: its name, category, time zone,
 * estimated hours, PIN, electricity rate, region and cloud sync flag. onCreate loads the outlet
 * from OutletStore or builds a new entry with defaults. It then calls bindViews, which fills the
 * views from the outlet through updateViews and attaches a listener to each row. The chosen
 * category, time zone and rate are held in their own fields, and applyInput copies the view text
 * and any chosen values onto the outlet; saveOutlet then persists it and finishes with RESULT_OK.
 * The cloud tasks share progressDialog, and each acquires a screen wake lock before it starts on
 * the thread pool.
 */
package cc.tornedex.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.Category;
import cc.tornedex.app.store.CurrencyRate;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.TimeZoneEntry;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.util.AppUtil;
import cc.tornedex.app.util.UtcCalendar;
import cc.tornedex.app.util.WakeLockHelper;

import java.util.TimeZone;

public class OutletSettingActivity extends BaseActivity {
    /**
     * Intent extra key for the outlet MAC; onCreate finishes at once when this extra is null or
     * empty.
     */
    public static String extraMac = "PARM_MAC";
    public static String extraFromAct = "PARM_FROM_ACT";
    /**
     * Request code other screens can use when they start this activity for a result.
     */
    public static int requestCode = 3333;
    /**
     * Stays null until a time zone is picked; while it is null, applyInput keeps the outlet's own
     * time zone name and offset.
     */
    TimeZoneEntry selectedTimeZone;
    CurrencyRate selectedRate;
    /**
     * Holds "TorneDex " plus the MAC from index 12 onward; onActivityResult compares the name
     * field against it to tell whether the user has typed a name.
     */
    String defaultOutletName;
    TextView nameText;
    private TextView categoryText;
    TextView timezoneText;
    TextView hoursText;
    TextView pinText;
    TextView rateText;
    private TextView rateSymbolText;
    private TextView rateRegionText;
    private ImageView categoryImage;
    CheckBox cloudSyncCheck;
    Button saveButton;
    ProgressDialog progressDialog;
    OutletEntry outlet;
    Account settings;
    com.google.android.gms.location.LocationClient locationClient;
    /**
     * When set, applyInput copies its latitude, longitude and altitude onto the outlet; while it
     * is null those fields are left alone.
     */
    Location lastLocation;
    private Category selectedCategory;
    boolean isNewOutlet = false;
    /**
     * onCreate replaces this with one ninth of the screen width, so a 1080-pixel-wide screen gives
     * 120-pixel category images.
     */
    private int imageSize = 150;
    /**
     * Chooses the time zone's local name over its plain name in updateViews.
     */
    boolean isChineseLocale = false;

    /**
     * Writes the rate's value, country code and symbol into the three rate views only; the outlet
     * is not changed here.
     */
    void applyCurrencyRate(CurrencyRate rate) {
        rateText.setText("" + rate.rate);
        rateRegionText.setText(rate.countryCode);
        rateSymbolText.setText(rate.symbol);
    }

    /**
     * Merges the remote record into the outlet, passing false to updateFrom, then stores the
     * remote schedules and insights under the remote's MAC.
     */
    void applyOutletExt(JOutletExt remote) {
        outlet.updateFrom(remote, false);
        OutletStore.setSchedules(remote.Mac, remote.Schedules);
        OutletStore.setInsights(remote.Mac, remote.Insights);
    }

    /**
     * Shows the PIN dialog pre-filled with "0000"; PinCheckCallback receives the remote record and
     * the onSuccess runnable to act on once the PIN is checked.
     */
    void requestPin(JOutletExt remote, Runnable onSuccess) {
        PinCodeDialogFragment fragment = new PinCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(PinCodeDialogFragment.ARG_TITLE, getString(R.string.outlet_setting_pop_check_pin_ttl));
        args.putString(PinCodeDialogFragment.ARG_INIT_PIN, "0000");
        args.putString(PinCodeDialogFragment.ARG_HINT, getString(R.string.outlet_setting_pop_check_pin_msg));
        fragment.setArguments(args);
        fragment.setCallback(new PinCheckCallback(this, remote, onSuccess));
        fragment.show(getFragmentManager(), "PinCode");
    }

    /**
     * Shows the non-cancelable progress dialog and takes a screen wake lock before
     * FetchOutletInfoTask runs; onDone is handed to the task.
     */
    void asyncFetchCloudOutlet(Runnable onDone) {
        progressDialog.setMessage(getString(R.string.progress_check_cloud));
        progressDialog.show();
        WakeLockHelper.acquireScreenLock(activity);
        new FetchOutletInfoTask(this, onDone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing when outlet is null. onFailure may be null, as it is when onCreate calls this.
     */
    private void initFromCloud(Runnable onSuccess, Runnable onFailure) {
        if (outlet != null) {
            progressDialog.setMessage(getString(R.string.outlet_setting_progress_init));
            progressDialog.show();
            WakeLockHelper.acquireScreenLock(activity);
            new InitNewOutletTask(this, onSuccess, onFailure).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Follows the same steps as the fetch: progress message, screen lock, then PostOutletTask with
     * both callbacks.
     */
    final void asyncSaveCloudOutlet(Runnable onSuccess, Runnable onFailure) {
        progressDialog.setMessage(getString(R.string.progress_sync_cloud));
        progressDialog.show();
        WakeLockHelper.acquireScreenLock(activity);
        new PostOutletTask(this, onSuccess, onFailure).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds the views and listeners, then fills them from outlet through updateViews. It must
     * run after setContentView and after outlet is assigned.
     */
    private void bindViews() {
        nameText = (TextView) findViewById(R.id.txtValOutletName);
        categoryText = (TextView) findViewById(R.id.txtValOutletCat);
        timezoneText = (TextView) findViewById(R.id.txtValOutletTimezone);
        hoursText = (TextView) findViewById(R.id.txtValOutletHours);
        pinText = (TextView) findViewById(R.id.txtValOutletPin);
        rateText = (TextView) findViewById(R.id.txtValOutletRate);
        rateSymbolText = (TextView) findViewById(R.id.txtValOutletRateSymbol);
        rateRegionText = (TextView) findViewById(R.id.txtValOutletRateRegion);
        cloudSyncCheck = (CheckBox) findViewById(R.id.chkCloudSync);
        categoryImage = (ImageView) findViewById(R.id.imgCat);
        // Must come after all the lookups above, because updateViews writes into those views.
        updateViews();
        findViewById(R.id.prefOutletName).setOnClickListener(new EditDeviceNameClickListener(this));
        findViewById(R.id.prefOutletCat).setOnClickListener(new EditCategoryClickListener(this));
        findViewById(R.id.prefOutletTimezone).setOnClickListener(new TimeZonePickerClickListener(this));
        findViewById(R.id.prefOutletHours).setOnClickListener(new EstimateEditClickListener(this));
        findViewById(R.id.prefOutletRate).setOnClickListener(new RateEditClickListener(this));
        findViewById(R.id.prefOutletRateRegion).setOnClickListener(new RegionChoiceClickListener(this));
        findViewById(R.id.prefCloudSync).setOnClickListener(new CheckToggleClickListener(this));
        findViewById(R.id.prefOutletPin).setOnClickListener(new PinEditClickListener(this));
        findViewById(R.id.imgPeekPin).setOnTouchListener(new PasswordVisibilityTouchListener(this));
        // saveButton is assigned here, so onCreate has to call bindViews before it can disable the
        // button when there is no network.
        saveButton = (Button) findViewById(R.id.btnSaveOutlet);
        saveButton.setOnClickListener(new SaveOutletClickListener(this));
        findViewById(R.id.btnCancelOutlet).setOnClickListener(new CloseClickListener(this));
    }

    /**
     * The chosen category comes back through onActivityResult, matched by
     * OutletCategoryActivity.requestCode.
     */
    final void showCategoryMenu() {
        startActivityForResult(new Intent(activity, OutletCategoryActivity.class), OutletCategoryActivity.requestCode);
    }

    /**
     * The client is only created for a new outlet. onStart connects it and onStop disconnects it,
     * and its callbacks get this activity.
     */
    private void createLocationClient() {
        locationClient = new com.google.android.gms.location.LocationClient(activity, new LocationConnectionCallbacks(this), new LocationConnectionFailedListener(this));
    }

    /**
     * Fills every view from outlet. The time zone and region views change only when their lookup
     * finds an entry; otherwise they keep their old text.
     */
    final void updateViews() {
        if (outlet != null) {
            nameText.setText(outlet.name);
            pinText.setText(outlet.pin);
            hoursText.setText("" + outlet.estimateHours);
            rateText.setText("" + outlet.electricityRate);
            cloudSyncCheck.setChecked(outlet.active);
            Category category = AppData.findCategoryById(outlet.deviceCategoryId);
            categoryText.setText(category.name);
            categoryImage.setImageBitmap(AppUtil.decodeSampledBitmap(getResources(), category.imageRes, imageSize, imageSize));
            TimeZoneEntry tz = AppData.findTimezoneByMsid(outlet.timeZoneName);
            if (tz != null) {
                // Falls back to the plain name for any language other than exactly "zh".
                String timezoneInfo = (isChineseLocale) ? tz.localName : tz.name;
                timezoneText.setText(timezoneInfo);
            }
            CurrencyRate rate = AppData.findRateByCode(outlet.countryCode);
            if (rate != null) {
                rateSymbolText.setText(rate.symbol);
                rateRegionText.setText(rate.countryCode);
            }
        }
    }

    /**
     * The hours text must parse as an integer and the rate text as a double, or parseInt or
     * parseDouble throws. Fields for the location, time zone, rate and category change only when a
     * value has been set.
     */
    final void applyInput() {
        if (outlet != null) {
            outlet.name = nameText.getText().toString();
            outlet.pin = pinText.getText().toString();
            outlet.estimateHours = Integer.parseInt(hoursText.getText().toString());
            outlet.electricityRate = Double.parseDouble(rateText.getText().toString());
            outlet.active = cloudSyncCheck.isChecked();
            if (lastLocation != null) {
                outlet.latitude = lastLocation.getLatitude();
                outlet.longitude = lastLocation.getLongitude();
                outlet.lastUsage = lastLocation.getAltitude();
            }
            if (selectedTimeZone != null) {
                outlet.timeZoneName = selectedTimeZone.msid;
                outlet.timeZoneOffset = selectedTimeZone.offset;
            }
            if (selectedRate != null) {
                outlet.countryCode = selectedRate.countryCode;
                // When a region is chosen, chartCacheStamp is set to the current epoch minute as a
                // string.
                AppData.chartCacheStamp = "" + new UtcCalendar().getEpochMinutes();
            }
            if (selectedCategory != null) {
                outlet.deviceCategoryId = selectedCategory.id;
            }
        }
    }

    /**
     * A new outlet is first added to the store and its schedules and insights are saved. Then
     * label is set to the current UTC time, all outlets are saved, and the result intent carries
     * "result"="OK" before finish.
     */
    final void saveOutlet() {
        if (isNewOutlet) {
            OutletStore.addOutlet(outlet);
            OutletStore.saveSchedules(activity, outlet.mac);
            OutletStore.saveInsights(activity, outlet.mac);
        }
        outlet.label = new UtcCalendar().toString();
        OutletStore.saveOutlets(activity);
        Intent intent = new Intent();
        intent.putExtra("result", "OK");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        super.onActivityResult(requstCode, resultCode, intent);
        if (requstCode == OutletCategoryActivity.requestCode) {
            if (resultCode == RESULT_OK) {
                // position falls back to 0 when the extra is missing, which picks the first
                // category.
                int position = intent.getIntExtra("position", 0);
                // With a null or empty category list, the selection is ignored and the views stay
                // as they were.
                if (AppData.getCategories() != null && AppData.getCategories().size() > 0) {
                    selectedCategory = AppData.getCategories().get(position);
                    categoryText.setText(selectedCategory.name);
                    // Choosing a category replaces the hours field with that category's default,
                    // even if the user had typed hours.
                    hoursText.setText("" + selectedCategory.defaultHours);
                    categoryImage.setImageBitmap(AppUtil.decodeSampledBitmap(getResources(), selectedCategory.imageRes, imageSize, imageSize));
                    // The name is only prefixed while it still equals the generated default, so a
                    // name the user typed is kept. For example, "TorneDex EE:FF" becomes "Lamp
                    // TorneDex EE:FF".
                    if (isNewOutlet && nameText.getText().toString().equals(defaultOutletName))
                        nameText.setText("" + selectedCategory.name + " " + defaultOutletName);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outlet_setting);
        // Calls requestBluetooth before any outlet is looked up.
        requestBluetooth();
        actionBar.setDisplayHomeAsUpEnabled(false);
        String mac = getIntent().getStringExtra(extraMac);
        imageSize = AppData.screenWidth / 9;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        // Only an exact "zh" language code, in any case, turns on the local time zone names.
        isChineseLocale = AppData.languageCode.toLowerCase().equals("zh");
        if (!AppUtil.isNullOrEmpty(mac)) {
            // The MAC must be longer than 12 characters, or substring throws. For
            // "AA:BB:CC:DD:EE:FF", index 12 yields "EE:FF".
            defaultOutletName = "TorneDex " + mac.substring(12);
            outlet = OutletStore.findOutlet(mac);
            // isNewOutlet is decided before outlet is replaced by a fresh entry, so it records
            // whether the store already had this MAC.
            isNewOutlet = outlet == null;
            if (outlet == null) {
                Category defaultCategory = AppData.getDefaultCategory();
                outlet = new OutletEntry(mac, defaultOutletName, defaultCategory.id);
                outlet.timeZoneOffset = AppUtil.getTimeZoneOffsetMinutes();
                outlet.estimateHours = defaultCategory.defaultHours;
                // Looks up a time zone by the new entry's countryCode. If none is found, it uses
                // the display name of the device's default time zone.
                TimeZoneEntry timezone = AppUtil.findLocalTimezone(outlet.countryCode);
                outlet.timeZoneName = (timezone != null) ? timezone.msid : TimeZone.getDefault().getDisplayName();
            }
            // Runs only after outlet is non-null, because bindViews and updateViews read it.
            bindViews();
            settings = OutletStore.getSettings();
            // Location and cloud initialisation happen only for outlets not yet in the store.
            if (isNewOutlet) {
                createLocationClient();
                if (AppUtil.isNetworkAvailable(activity)) {
                    // Success runs AutoInitRunnable. No failure callback is given.
                    initFromCloud(new AutoInitRunnable(this), null);
                } else {
                    // Offline, a new outlet cannot be saved: the button is disabled and a dialog
                    // explains why.
                    saveButton.setEnabled(false);
                    AppUtil.createDialog(
                            activity,
                            getString(R.string.outlet_setting_dialog_ttl_no_network),
                            getString(R.string.outlet_setting_dialog_msg_no_network),
                            getString(R.string.dialog_btn_ok)).show();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // outlet is null when onCreate finished early for a missing MAC; finish is then called
        // again here.
        if (outlet == null) {
            finish();
        } else if (locationClient != null) {
            locationClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the progress dialog on stop so it does not stay up after the activity leaves
        // the screen.
        progressDialog.dismiss();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }
}
