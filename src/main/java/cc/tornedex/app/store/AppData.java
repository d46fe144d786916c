/*
 * Process-wide static store shared across activities: lookup lists for time zones, bill rates,
 * templates and categories, group headers derived from categories, display and locale values, and
 * a key-value cache. Lookups scan linearly with case-insensitive matching and return null or -1 on
 * a miss, except category lookup, which falls back to the default category. reset leaves
 * groupNames, groupCounts and the cache untouched.
 */
package cc.tornedex.app.store;

import cc.tornedex.app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppData {
	public static List<TimeZoneEntry> timeZones = new ArrayList();
	public static List<CurrencyRate> billRates = new ArrayList();

	public static List<TemplateEntry> templates = new ArrayList();

	public static int screenWidth = 0;
	public static String chartCacheStamp = "";

	public static String languageCode = "en";
	public static Locale locale = Locale.US;
	private static ArrayList<Category> categories = new ArrayList();
	private static HashMap<String, Object> cache = new HashMap();
	public static ArrayList<String> groupNames = new ArrayList<>();
	public static ArrayList<Integer> groupCounts = new ArrayList<>();

	public static Category findCategoryById(int categoryId) {
		for (Category category : categories) {
			if (category.id == categoryId) return category;
		}
		return getDefaultCategory();
	}

	/**
	 * Returns the first entry with this offset whose country contains the given one, ignoring
	 * case. An empty country accepts any entry with the offset. For offset 480 and "tw" over
	 * entries 480 "CN" and 480 "TW", the second is returned.
	 */
	public static TimeZoneEntry findTimezone(int offset, String country) {
		TimeZoneEntry result = null;
		for (TimeZoneEntry tz : timeZones) {
			if (tz.offset == offset) {
				if (AppUtil.isNullOrEmpty(country) || tz.country.toUpperCase().contains(country.toUpperCase())) {
					result = tz;
					break;
				}
				// Without a country match, fall back to the last entry with this offset
				result = tz;
			}
		}
		return result;
	}

	public static TimeZoneEntry findTimezoneByMsid(String msid) {
		for (TimeZoneEntry tz : timeZones) {
			if (tz.msid.equalsIgnoreCase(msid)) return tz;
		}
		return null;
	}

	public static void reset() {
		categories.clear();
		timeZones.clear();
		billRates.clear();
		templates.clear();
		screenWidth = 0;
		chartCacheStamp = "";
		languageCode = "en";
		locale = Locale.US;
	}

	public static void addCategory(Category category) {
		if (category != null) {
			categories.add(category);
		}
	}

	public static void putCache(String key, Object value) {
		cache.put(key, value);
	}

	/**
	 * The counter starts at -1 and is raised before each check, so it equals the list index.
	 */
	public static int indexOfTimezone(String msid) {
		int result = -1;
		for (TimeZoneEntry tz : timeZones) {
			result += 1;
			if (tz.msid.equalsIgnoreCase(msid)) return result;
		}
		return -1;
	}

	/**
	 * The cast is unchecked, so a value of another type fails only where the caller uses it as V.
	 */
	public static <V> V getCache(String key, V defaultValue) {
		Object obj = cache.get(key);
		if (obj != null) {
			defaultValue = (V) obj;
		}
		return defaultValue;
	}

	public static List<Category> getCategories() {
		return categories;
	}

	public static CurrencyRate findRateByCode(String code) {
		for (CurrencyRate rate : billRates) {
			if (rate.countryCode.equalsIgnoreCase(code)) return rate;
		}
		return null;
	}

	/**
	 * Looks up id 21 through findCategoryById, and returns null when no categories are loaded.
	 */
	public static Category getDefaultCategory() {
		if (categories != null && categories.size() > 0) {
			return findCategoryById(21);
		}
		return null;
	}

	public static int indexOfRate(String code) {
		int result = -1;
		int size = billRates.size();
		for (int i = 0; i < size; i++) {
			CurrencyRate rate = billRates.get(i);
			if (rate.countryCode.equalsIgnoreCase(code)) {
				return i;
			}
		}
		return result;
	}

}
