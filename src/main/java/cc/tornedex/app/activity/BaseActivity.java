/*
 * Base activity that, on creation, fills the app-wide static stores: outlets with their schedules
 * and insights, bill rates from XML, screen width, locale from saved settings, schedule templates
 * in the background, categories and time zones from XML, and finally outlet time-zone names
 * normalized against those zones. Each loader runs only while its store is empty, so later
 * activities reuse the data already loaded. The order matters, because the outlet mapping needs
 * both outlets and time zones in place. It also checks Google Play services on create and resume,
 * and restarts the upload service on every start.
 */
package cc.tornedex.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cc.tornedex.app.R;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.Category;
import cc.tornedex.app.store.CurrencyRate;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.TimeZoneEntry;
import cc.tornedex.app.util.AppUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses use activity, context and actionBar, which are set only in onCreate, so they are null
 * before super.onCreate runs.
 */
public class BaseActivity extends android.support.v7.app.ActionBarActivity {
	protected android.support.v7.app.ActionBarActivity activity;
	protected Context context;
	protected android.support.v7.app.ActionBar actionBar;
	/**
	 * Static, so outlet zone names are rewritten once per process; clearCache does not reset it.
	 */
	private static boolean timezonesMapped = false;

	/**
	 * Must be called on the start tag of argName. Returns its text, or "" when the element is
	 * empty, and leaves the parser on the matching end tag so the caller's next() moves past it.
	 * An element holding child tags makes require or nextTag throw.
	 */
	private static String readTextTag(XmlPullParser parser, String argName) throws IOException, XmlPullParserException {
		String result = "";
		parser.require(XmlPullParser.START_TAG, null, argName);
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, argName);
		return result;
	}

	/**
	 * Consumes the current element and all its descendants by counting nesting depth, ending on
	 * the matching end tag. For <a><b/></a>, depth goes 1, 2, 1, 0.
	 */
	private static void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable status shows the Play services dialog with
	 * request code 9000. Any other status shows a toast and finishes the activity.
	 */
	private boolean checkPlayServices() {
		boolean available = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Toast.makeText(activity, "Your device is not supported (Google Play Service), sorry.", Toast.LENGTH_LONG).show();
				finish();
			}
			available = false;
		}
		return available;
	}

	/**
	 * initLocale must run before mapOutletTimezones, because it loads the time zones the mapping
	 * compares outlets against.
	 */
	private void initData() {
		if (OutletStore.getOutlets() == null) {
			OutletStore.loadOutlets(activity);
			OutletStore.loadAllSchedules(activity);
			OutletStore.loadAllInsights(activity);
		}
		// loadBillRates appends without clearing, so it is called only while the list is empty.
		if (AppData.billRates.size() == 0) {
			loadBillRates();
		}

		// 0 means unset; AppData.reset puts it back to 0, so the width is read again.
		if (AppData.screenWidth == 0) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			AppData.screenWidth = displayMetrics.widthPixels;
		}

		initLocale();
		mapOutletTimezones();
	}

	/**
	 * Rebuilds the category list from R.xml.category, then derives parallel lists groupNames and
	 * groupCounts, one entry per run of consecutive categories whose group names match
	 * case-insensitively. Any exception, including a malformed number, is reported, and the lists
	 * stay as far as they got.
	 */
	private void loadCategories() {
		try {
			AppData.getCategories().clear();
			XmlResourceParser parser = getResources().getXml(R.xml.category);

			// Search for the <table> tag
			while (parser.next() != XmlPullParser.END_TAG) {
				String tagName = parser.getName();
				if (tagName == null) {
					continue;
				}
				if (tagName.equals("table")) {
					break;
				}
			}

			parser.require(XmlPullParser.START_TAG, null, "table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("item")) {
						// These defaults hold for any field an item omits.
						int id = 0, rank = 0, emh = 150;
						String icon = null, name = null, group = null;
						parser.require(XmlPullParser.START_TAG, null, "item");
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								String tag = parser.getName();
								if (tag.equals("id")) {
									id = Integer.parseInt(readTextTag(parser, "id"));
								} else if (tag.equals("group")) {
									group = readTextTag(parser, "group");
								} else if (tag.equals("name")) {
									name = readTextTag(parser, "name");
								} else if (tag.equals("icon")) {
									icon = readTextTag(parser, "icon");
								} else if (tag.equals("rank")) {
									rank = Integer.parseInt(readTextTag(parser, "rank"));
								} else if (tag.equals("emh")) {
									emh = Integer.parseInt(readTextTag(parser, "emh"));
								} else {
									skipTag(parser);
								}
							}
						}
						Category category = new Category(id, group, name, icon, rank, emh);
						// getIdentifier returns 0 when no drawable has this icon name.
						category.imageRes = getResources().getIdentifier(icon, "drawable", getPackageName());
						AppData.addCategory(category);
					} else {
						skipTag(parser);
					}
				}
			}

			AppData.groupNames.clear();
			AppData.groupCounts.clear();
			List<Category> arrCategory = AppData.getCategories();
			String gName = "";
			int gCount = 0;
			// Groups are counted as runs, so the XML must keep each group together. Groups A, A,
			// B, A give names A, B, A with counts 2, 1, 1.
			for (Category category : arrCategory) {
				// When the group changes, store the finished group
				if (!gName.equalsIgnoreCase(category.group)) {
					if (gCount > 0) {
						AppData.groupNames.add(gName);
						AppData.groupCounts.add(gCount);
						Log.d("CAT_GROUP", "GName: " + gName + ",  GCount: 0");
						gCount = 0;
					}
					gName = category.group;
				}
				gCount += 1;
			}
			// Add last remaining group
			if (gCount > 0) {
				AppData.groupNames.add(gName);
				AppData.groupCounts.add(gCount);
			}
		} catch (Exception ex) {
			AppUtil.reportErrorAsync(activity, ex);
		}
	}

	/**
	 * Static and package-visible so it can run with any Context. It clears and refills
	 * AppData.timeZones from R.xml.timezones, using empty strings and offset 0 for omitted fields.
	 * Errors are reported, and the list keeps whatever was added before the failure.
	 */
	static void loadTimezones(Context context) {
		try {
			AppData.timeZones.clear();
			XmlResourceParser parser = context.getResources().getXml(R.xml.timezones);

			// Search for the <table> tag
			while (parser.next() != XmlPullParser.END_TAG) {
				String tagName = parser.getName();
				if (tagName == null) {
					continue;
				}
				if (tagName.equals("table")) {
					break;
				}
			}

			parser.require(XmlPullParser.START_TAG, null, "table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("item")) {
						String msid = "";
						String id = "", name = "", nameZhtw = "";
						String country = "";
						int offset = 0;
						parser.require(XmlPullParser.START_TAG, null, "item");
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								String tag = parser.getName();
								if (tag.equals("id")) {
									id = readTextTag(parser, "id");
								} else if (tag.equals("msid")) {
									msid = readTextTag(parser, "msid");
								} else if (tag.equals("name")) {
									name = readTextTag(parser, "name");
								} else if (tag.equals("country")) {
									country = readTextTag(parser, "country");
								} else if (tag.equals("name-zhtw")) {
									nameZhtw = readTextTag(parser, "name-zhtw");
								} else if (tag.equals("offset")) {
									offset = Integer.parseInt(readTextTag(parser, "offset"));
								} else {
									skipTag(parser);
								}
							}
						}
						AppData.timeZones.add(new TimeZoneEntry(id, msid, name, country, offset, nameZhtw));
					} else {
						skipTag(parser);
					}
				}
			}


		} catch (Exception ex) {
			AppUtil.reportErrorAsync(context, ex);
		}
	}

	/**
	 * Appends one CurrencyRate per item of R.xml.bill_rates. The countryCode tag fills the code
	 * and the country tag fills the name.
	 */
	private void loadBillRates() {
		try {
			XmlResourceParser parser = getResources().getXml(R.xml.bill_rates);

			// Search for the <table> tag
			while (parser.next() != XmlPullParser.END_TAG) {
				String tagName = parser.getName();
				if (tagName == null) {
					continue;
				}
				if (tagName.equals("table")) {
					break;
				}
			}

			parser.require(XmlPullParser.START_TAG, null, "table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("item")) {

						String id = "", name = "", symbol = "", unit = "";
						double value = 0;
						parser.require(XmlPullParser.START_TAG, null, "item");
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								String tag = parser.getName();
								if (tag.equals("countryCode")) {
									id = readTextTag(parser, "countryCode");
								} else if (tag.equals("country")) {
									name = readTextTag(parser, "country");
								} else if (tag.equals("rate")) {
									// A malformed rate throws into the catch below, so parsing
									// stops at that item.
									value = Double.parseDouble(readTextTag(parser, "rate"));
								} else if (tag.equals("symbol")) {
									symbol = readTextTag(parser, "symbol");
								} else if (tag.equals("unit")) {
									unit = readTextTag(parser, "unit");
								} else {
									skipTag(parser);
								}
							}
						}
						AppData.billRates.add(new CurrencyRate(name, id, value, symbol, unit));
					} else {
						skipTag(parser);
					}
				}
			}


		} catch (Exception ex) {
			AppUtil.reportErrorAsync(activity, ex);
		}
	}

	/**
	 * Runs on the thread pool, so templates may still be empty when initLocale returns.
	 */
	private void loadScheduleTemplates() {
		LoadTemplatesTask task = new LoadTemplatesTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs SyncUserTask on the thread pool rather than the serial AsyncTask executor, so it can
	 * overlap with the other background tasks started here.
	 */
	protected void syncUser(Runnable onSuccess, Runnable onFailure) {
		SyncUserTask task = new SyncUserTask(this, onSuccess, onFailure);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Asks the system to turn Bluetooth on only when it is off. Because startActivity is used, no
	 * result comes back to this activity.
	 */
	protected void requestBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivity(turnOn);

		}
	}

	/**
	 * Runs on the thread pool alongside the template and user tasks.
	 */
	protected void syncServerClock() {
		SyncTimeTask task = new SyncTimeTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears templates, categories and time zones so that initLocale reloads them. Bill rates and
	 * outlets are kept.
	 */
	protected void clearCache() {
		OutletStore.resetSettings();
		AppData.templates.clear();
		AppData.getCategories().clear();
		AppData.timeZones.clear();
	}

	/**
	 * Settings load only when OutletStore has none yet. A locale code containing "zh" in any case
	 * selects Locale.TAIWAN, and anything else selects Locale.US. The choice is applied app-wide
	 * and cached in AppData. Each of the three lists below then reloads only while it is empty.
	 */
	protected void initLocale() {
		// Load locale code
		if (OutletStore.getSettings() == null) {
			Account acct = OutletStore.loadSettings(activity);
			AppData.locale = acct.localeCode.toLowerCase().contains("zh") ? Locale.TAIWAN : Locale.US;
			AppUtil.setLocale(getApplication(), AppData.locale);
			AppData.languageCode = AppData.locale.getLanguage();
			acct.localeSet = true;
			acct.syncRequired = false;
		}

		if (AppData.templates.size() == 0) loadScheduleTemplates();
		if (AppData.getCategories().size() == 0) loadCategories();
		if (AppData.timeZones.size() == 0) loadTimezones(activity);
	}

	/**
	 * For each outlet, zones are scanned in order and the first zone meeting any rule wins. An
	 * msid match keeps the name. A match on name or local name, or an equal offset with a country
	 * list containing the upper-cased outlet country, replaces the name with that zone's msid. An
	 * earlier zone matched by offset can therefore beat a later exact msid. Outlets with no hit
	 * keep their name.
	 */
	protected void mapOutletTimezones() {
		if (!timezonesMapped) {
			for (OutletEntry oe : OutletStore.getOutlets()) {
				Log.d("BASETIMEZONE", "OUTLET TZN: " + oe.timeZoneName);
				for (TimeZoneEntry te : AppData.timeZones) {
					if (te.msid.equalsIgnoreCase(oe.timeZoneName)) {
						Log.d("BASETIMEZONE", "tz.MSID");
						break;
					} else if (te.name.equalsIgnoreCase(oe.timeZoneName) || te.localName.equalsIgnoreCase(oe.timeZoneName)) {
						Log.d("BASETIMEZONE", "tz.Name");
						oe.timeZoneName = te.msid;
						break;
					} else if (te.offset == oe.timeZoneOffset && te.country.contains(oe.countryCode.toUpperCase())) {
						Log.d("BASETIMEZONE", "tz.OffsetMin");
						oe.timeZoneName = te.msid;
						break;
					}
				}
			}
			timezonesMapped = true;
		}
	}

	/**
	 * Fields are set before initData because the loaders pass activity as their Context. Play
	 * services are checked after loading, so data loads even on unsupported devices.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		initData();
		checkPlayServices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	/**
	 * Sends stop and then start on every visible start, restarting the upload service each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AppUtil.sendServiceCommand(activity, RawUploadService.STOP_COMMAND);
		AppUtil.sendServiceCommand(activity, RawUploadService.START_COMMAND);
	}
}
