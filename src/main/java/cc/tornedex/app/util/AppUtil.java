/*
 * Static helpers shared across the app: hex and byte conversion, bitmap sampling, date and
 * time-zone arithmetic, notifications and dialogs, and the sync steps that pull outlets, schedules
 * and insights from WebApiClient into OutletStore. The sync methods run their requests on the
 * calling thread and parse the replies with Gson. For each outlet they keep a timestamp string
 * (label for outlet data, comment for schedules) that is sent with the request and refreshed after
 * each successful pull. Most failures are caught and passed to reportError, which itself relies on
 * sendAppLog. The log* methods wrap uploads in AsyncTasks run on AsyncTask's thread pool.
 */
package cc.tornedex.app.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import cc.tornedex.app.R;
import cc.tornedex.app.activity.EditTextDialog;
import cc.tornedex.app.activity.MainActivity;
import cc.tornedex.app.activity.RawUploadService;
import cc.tornedex.app.json.JAppLogReq;
import cc.tornedex.app.json.JOutletExt;
import cc.tornedex.app.json.JOutletSchedule;
import cc.tornedex.app.json.JSocial;
import cc.tornedex.app.json.JUser;
import cc.tornedex.app.json.JUserDevice;
import cc.tornedex.app.json.JUserExt;
import cc.tornedex.app.store.Account;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletEntry;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.app.store.ScheduleEntry;
import cc.tornedex.app.store.TimeZoneEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppUtil {
    /**
     * Offset of the device's default zone from UTC in minutes, taken at the instant of a new
     * UtcCalendar, so any daylight saving in force then is included. A zone at UTC+5:30 gives
     * 19,800,000 ms / 60000 = 330; one at UTC−3 gives −180.
     */
    public static int getTimeZoneOffsetMinutes() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(new UtcCalendar().getDate().getTime()) / 60000;
    }

    /**
     * Finds the largest power of two by which both half-dimensions still exceed the requested
     * size, the value BitmapFactory expects in inSampleSize. It reads outHeight and outWidth, so
     * options must come from a bounds-only decode. Example: a 2000×1000 image with 250×250
     * requested has halves 1000 and 500. With 1 both exceed 250, so it doubles to 2. With 2, 500/2
     * = 250 is not above 250, so the result is 2. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfheight = height / 2;
            final int halfWidth = width / 2;
            while ((halfheight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Parses base-16 text in either case, e.g. "ff" → 255. Non-hex text or a value beyond int
     * range throws NumberFormatException.
     */
    public static int hexToInt(String hexValue) {
        return Integer.parseInt(hexValue, 16);
    }

    /**
     * Removes the notification that showNotification posted under this id.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ns);
        notificationManager.cancel(notifyId);
    }

    /**
     * Builds and posts a notification under notifyId, so posting again with the same id replaces
     * the earlier one. Every exception is swallowed, so a failure here never reaches the caller.
     */
    public static void showNotification(Context ctx, int notifyId, String title, String notifyText, boolean led, boolean sound) {
        try {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(notifyText);
            // setLights takes the colour, then the on-time and off-time: the LED blinks 1000 ms on
            // and 3000 ms off.
            if (led)
                mBuilder.setLights(0xff86b728, 1000, 3000);
            if (sound) {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(soundUri);
            }
            Intent resultIntent = new Intent(ctx, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares
            // one PendingIntent that opens MainActivity.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            ctx,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // When expanded, the notification shows the full text, which the one-line content text
            // may cut short.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notifyText);
            mBuilder.setStyle(bigTextStyle);
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager =
                    (NotificationManager) ctx.getSystemService(ns);
            mNotificationManager.notify(notifyId, mBuilder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the AES key from the UTF-8 bytes of the constant string. It returns null when that
     * throws, and encryptAes then fails in cipher.init and returns null.
     */
    public static SecretKeySpec createAesKey() {
        byte[] aesKey = null;
        try {
            aesKey = "AES_KEY_16_BYTES".getBytes("UTF-8");
            SecretKeySpec ks = new SecretKeySpec(aesKey, "AES");
            return ks;
        } catch (Exception ex) {
            Log.e("AppUtil", "AES secret key spec error:" + ex.getMessage());
            return null;
        }
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass returns no bitmap but fills options.outWidth and outHeight, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset before the second decode, or that call would again return only the bounds
        // instead of the downsampled pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Packs the dialog settings into a Bundle set as the fragment's arguments, which Android keeps
     * when it recreates the fragment.
     */
    public static EditTextDialog createFragment(int inputType, String title, String editHint, String editVal, String exampleText) {
        Bundle bundle = new Bundle();
        bundle.putString(EditTextDialog.ARG_TITLE, title);
        bundle.putString(EditTextDialog.ARG_EDIT_HINT, editHint);
        bundle.putString(EditTextDialog.ARG_EDIT_VAL, editVal);
        bundle.putString(EditTextDialog.ARG_EXAMPLE_TEXT, exampleText);
        bundle.putInt(EditTextDialog.ARG_INPUT_TYPE, inputType);
        EditTextDialog popText = new EditTextDialog();
        popText.setArguments(bundle);
        return popText;
    }

    /**
     * Counterpart of createAesKey for the IV, also from a constant string. A null result likewise
     * makes encryptAes return null.
     */
    public static IvParameterSpec createAesIv() {
        byte[] aesIv = null;
        try {
            aesIv = "abcxyz0987654321".getBytes("UTF-8");
            IvParameterSpec iv = new IvParameterSpec(aesIv);
            return iv;
        } catch (Exception ex) {
            Log.e("AppUtil", "AES secret IV spec error: " + ex.getMessage());
            return null;
        }
    }

    /**
     * The time-zone fields come from the device's default zone at call time, not from the account.
     */
    public static JUser buildUser(Account account) {
        JUser user = new JUser();
        user.Email = account.email;
        user.FullName = account.name;
        user.TimeZoneOffset = AppUtil.getTimeZoneOffsetMinutes();
        user.TimeZoneName = AppUtil.getTimeZoneName();
        return user;
    }

    // Shifts the current time by the given days, moves it to the given hour and subtracts the minutes.
    public static UtcCalendar createOffsetTime(int offsetMinutes, int hour, int days) {
        UtcCalendar today = new UtcCalendar();
        today.addDays(days);
        // Turns the target hour into a shift relative to the current hour. Example: at 14:37 UTC
        // with days 1, hour 9 and offsetMinutes 60, a day is added and hour becomes 9 − 14 = −5,
        // giving 09:37 the next day. Subtracting 60 minutes then gives 08:37. The current minutes
        // are kept, not zeroed.
        hour = hour - today.getHour();
        today.addHours(hour).addMinutes(-offsetMinutes);
        return today;
    }

    /**
     * Draws the view at its measured size into an ARGB_8888 bitmap and writes it as a quality-85
     * JPEG named imageFileName in the external cache directory. The view must already be measured:
     * a zero width or height makes createBitmap throw, which lands in the catch. On any failure
     * the method shows a toast, queues an async error report and returns null.
     */
    public static File saveViewAsImage(Context ctx, View target, String imageFileName) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    target.getMeasuredWidth(), target.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            target.draw(canvas);
            if (bitmap != null) {
                File file = new File(ctx.getExternalCacheDir(), imageFileName);
                OutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
                // Frees the pixel memory once the JPEG is written; the bitmap is not used
                // afterwards.
                bitmap.recycle();
                // Asks the VM to delete the file when it exits.
                file.deleteOnExit();
                return file;
            }
        } catch (Exception ex) {
            Toast t = Toast.makeText(ctx, "Create Image Error: " + ex.getMessage(), Toast.LENGTH_LONG);
            t.show();
            reportErrorAsync(ctx, ex);
        }
        return null;
    }

    /**
     * Formats one byte as two uppercase hex digits. Masking with 0xFF first turns the signed byte
     * into 0..255, so (byte)−1 becomes 255 and "FF", and 0x3C gives "3C". The loop body runs once,
     * putting the high nibble in out[0] and the low nibble in out[1].
     */
    public static String byteToHex(final byte data) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] out = new char[2];
        for (int j = 0; j < 1; j++) {
            int v = data & 0xFF;
            out[j * 2] = hexChars[v >>> 4];
            out[j * 2 + 1] = hexChars[v & 0x0F];
        }
        return new String(out);
    }

    /**
     * Reverse-geocodes with an English locale, asking for at most one result, and returns the
     * country code of the first non-null Address. It returns null when nothing matches or the
     * geocoder throws.
     */
    public static String getCountryCode(Context ctx, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(ctx, new Locale("en"));
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            for (Address add : addresses) {
                if (add != null) {
                    return add.getCountryCode();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes each byte followed by a space, the last one included: {0x0A, 0xFF} → "0A FF ". An
     * empty array gives "".
     */
    public static String bytesToHex(final byte[] bytes) {
        String hex = "";
        for (byte b : bytes) {
            hex += byteToHex(b) + " ";
        }
        return hex;
    }

    /**
     * Interruption and any other exception are swallowed, so the call can return before the full
     * time has passed.
     */
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default zone; any parse failure yields null.
     */
    public static Date parseDate(String value) {
        SimpleDateFormat dateFrm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = null;
        try {
            dt = dateFrm.parse(value);
        } catch (Exception ignored) {
        }
        return dt;
    }

    /**
     * Same pattern as parseDate but read as UTC, so on a device whose zone is not UTC the same
     * text gives a different instant.
     */
    public static Date parseUtcDate(String value) {
        SimpleDateFormat dateFrm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFrm.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dt = null;
        try {
            dt = dateFrm.parse(value);
        } catch (Exception ignored) {
        }
        return dt;
    }

    /**
     * Display name of the default zone in the default locale; buildUser sends it together with the
     * offset.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName();
    }

    /**
     * Like getTimeZoneOffsetMinutes, but for a named zone. TimeZone.getTimeZone falls back to GMT
     * for an unknown ID, so such an ID yields 0.
     */
    public static int getTimeZoneOffsetById(String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        return timeZone.getOffset(new UtcCalendar().getDate().getTime()) / 60000;
    }

    /**
     * Inflates pop_cus_title without a parent and sets the text of its txtTitle; createDialog uses
     * the result as a custom title.
     */
    public static View createTitleView(Context ctx, String title) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflater.inflate(R.layout.pop_cus_title, null);
        TextView txtTitle = (TextView) titleView.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        return titleView;
    }

    /**
     * Settings.Secure.ANDROID_ID, used as the device identifier in every log request and in
     * buildDevice.
     */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Like bytesToHex but without separators: {0x0A, 0xFF} → "0AFF", the form hexBytesToInt
     * parses.
     */
    public static String bytesToHexCompact(final byte[] bytes) {
        String hex = "";
        for (byte b : bytes) {
            hex += byteToHex(b);
        }
        return hex;
    }

    /**
     * Only builds the path inside the app-private files directory; nothing is created or opened.
     */
    public static File getInternalFile(Context ctx, String file) {
        File filesDir = ctx.getFilesDir();
        return new File(filesDir, file);
    }

    /**
     * Returns an empty string when the package lookup throws.
     */
    public static String getAppVersionName(Context ctx) {
        String appVersionName = "";
        try {
            appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return appVersionName;
    }

    /**
     * Applies UTF-8 form encoding, in which a space becomes "+". Returns "" if encoding throws.
     */
    public static String urlEncode(String value) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (Exception ignored) {
        }
        return encoded;
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding, using the key and IV from createAesKey and createAesIv,
     * then encodes the result as Base64 with no line breaks. value.getBytes() uses the platform
     * default charset. Padding always extends the data to the next 16-byte block: 5 input bytes
     * give 16 bytes and 24 Base64 characters, and 16 give 32 bytes and 44 characters. Any failure,
     * a null key or IV included, is logged and returns null.
     */
    public static String encryptAes(String value) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, createAesKey(), createAesIv());
            byte[] encrypted = cipher.doFinal(value.getBytes());
            String encryptedBase64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            return encryptedBase64;
        } catch (Exception ex) {
            Log.e("AppUtil", "AES encryption error:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Posts the buildDevice description through WebApiClient on the calling thread. It returns
     * true only on HTTP 200 with a non-empty body; an exception is passed to reportError and gives
     * false.
     */
    public static boolean sendDevice(Context ctx) {
        try {
            WebApiClient api = new WebApiClient();
            Gson g = new Gson();
            JUserDevice userDevice = buildDevice(ctx);
            String jDevice = g.toJson(userDevice);
            jDevice = api.postUserDevice(jDevice);
            if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jDevice)) {
                return true;
            }
        } catch (Exception ex) {
            AppUtil.reportError(ctx, ex);
        }
        return false;
    }

    /**
     * Collects build fields and telephony identifiers. AppVersion, formed as
     * "package_versionName", stays unset if the package lookup throws.
     */
    public static JUserDevice buildDevice(Context ctx) {
        JUserDevice userDevice = new JUserDevice();
        userDevice.DeviceId = getDeviceId(ctx);
        userDevice.Brand = android.os.Build.BRAND;
        userDevice.Model = android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
        userDevice.SystemVersion = android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.INCREMENTAL;
        userDevice.ModelVersion = android.os.Build.HARDWARE + "_" + android.os.Build.DISPLAY + "_" + android.os.Build.ID;
        TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        userDevice.IMEI = telMgr.getDeviceId();
        userDevice.Number = telMgr.getLine1Number();
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            userDevice.AppVersion = pInfo.packageName + "_" + pInfo.versionName;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return userDevice;
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * A null or empty email returns false without any request. On HTTP 200 with a body, the
     * server's outlet list goes to OutletStore.syncOutlets, and the method returns true whether or
     * not that changed anything. Any other response returns false, and exceptions are reported.
     */
    public static boolean syncUser(Context ctx, String email) {
        if (!isNullOrEmpty(email)) {
            try {
                WebApiClient api = new WebApiClient();
                Gson g = new Gson();
                String jUser = api.getUser(email);
                if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jUser)) {
                    JUserExt userExt = g.fromJson(jUser, JUserExt.class);
                    // When syncOutlets returns true, every stored outlet's label and comment get
                    // the same current UTC string, and all entries are saved. These are the values
                    // syncOutlet and syncSchedules later send with their requests.
                    if (OutletStore.syncOutlets(userExt.Outlets)) {
                        List<OutletEntry> outlets = OutletStore.getOutlets();
                        String now = new UtcCalendar().toString();
                        for (OutletEntry entry : outlets) {
                            entry.label = now;
                            entry.comment = now;
                        }
                        OutletStore.saveAll(ctx);
                    }
                    return true;
                }
                return false;
            } catch (Exception ex) {
                reportError(ctx, ex);
            }
        }
        return false;
    }

    /**
     * label holds the time string sent to getOutletUpdated together with the MAC. An empty label
     * is first set to now, and the in-memory entry keeps that value even if the request then
     * fails. On HTTP 200 with a parsable body, the entry is updated from the reply, label moves to
     * now and outlets are saved. Every other outcome returns false.
     */
    public static boolean syncOutlet(Context ctx, OutletEntry outlet) {
        try {
            UtcCalendar now = new UtcCalendar();
            WebApiClient api = new WebApiClient();
            Gson g = new Gson();
            if (isNullOrEmpty(outlet.label))
                outlet.label = now.toString();
            String jUpdated = api.getOutletUpdated(outlet.getMac(), outlet.label);
            if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jUpdated)) {
                JOutletExt jOutletExt = g.fromJson(jUpdated, JOutletExt.class);
                if (jOutletExt != null) {
                    outlet.updateFrom(jOutletExt, true);
                    outlet.label = now.toString();
                    OutletStore.saveOutlets(ctx);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            reportError(ctx, ex);
        }
        return false;
    }

    /**
     * Same pattern as syncOutlet, with comment as the time string. HTTP 204 returns true only when
     * local schedules exist, which are then handed to OutletStore.takeSchedules; with none stored
     * it returns false. HTTP 200 with a body replaces the stored schedules with the parsed list.
     * Both success paths set comment to now and save outlets.
     */
    public static boolean syncSchedules(Context ctx, OutletEntry outlet) {
        try {
            UtcCalendar now = new UtcCalendar();
            WebApiClient api = new WebApiClient();
            Gson g = new Gson();
            if (isNullOrEmpty(outlet.comment))
                outlet.comment = now.toString();
            String jSchedules = api.getSchedulesUpdated(outlet.getMac(), outlet.comment);
            if (api.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                List<ScheduleEntry> schedules = OutletStore.getSchedules(outlet.mac);
                if (schedules != null && schedules.size() > 0) {
                    OutletStore.takeSchedules(ctx, outlet.mac, true);
                    outlet.comment = now.toString();
                    OutletStore.saveOutlets(ctx);
                    return true;
                }
            } else if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jSchedules)) {
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // JOutletSchedule objects rather than maps.
                Type typeToken = new OutletScheduleTypeToken().getType();
                List<JOutletSchedule> jSchedulesList = g.fromJson(jSchedules, typeToken);
                if (jSchedulesList != null) {
                    OutletStore.setSchedules(outlet.getMac(), jSchedulesList);
                    OutletStore.saveSchedules(ctx, outlet.mac);
                    outlet.comment = now.toString();
                    OutletStore.saveOutlets(ctx);
                    return true;
                }
            }
        } catch (Exception ex) {
            reportError(ctx, ex);
        }
        return false;
    }

    /**
     * Returns a notification line about new insights, or "" otherwise. HTTP 204 passes any stored
     * insights to OutletStore.takeInsights. HTTP 200 replaces the stored insights with the parsed
     * list and saves them. Each path that changes the store sets lastSeenAt to the current epoch
     * minutes and saves outlets.
     */
    public static String syncInsights(Context ctx, OutletEntry outlet) {
        try {
            UtcCalendar now = new UtcCalendar();
            WebApiClient api = new WebApiClient();
            Gson g = new Gson();
            String jInsights = api.getOutletInsights(outlet.getMac());
            if (api.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                if (OutletStore.hasInsights(outlet.mac)) {
                    OutletStore.takeInsights(ctx, outlet.mac, true);
                    outlet.lastSeenAt = now.getEpochMinutes();
                    OutletStore.saveOutlets(ctx);
                }
            } else if (api.getResponseCode() == HttpURLConnection.HTTP_OK && !AppUtil.isNullOrEmpty(jInsights)) {
                Type typeToken = new OutletInsightListType().getType();
                List jInsightList = g.fromJson(jInsights, typeToken);
                if (jInsightList != null) {
                    OutletStore.setInsights(outlet.getMac(), jInsightList);
                    OutletStore.saveInsights(ctx, outlet.mac);
                    outlet.lastSeenAt = now.getEpochMinutes();
                    OutletStore.saveOutlets(ctx);
                    // Counts the insights OutletStore reports as unmatched, called with the
                    // argument 120. For outlet "Lamp" with 3, the result is "[Lamp] " + dtl1 + " 3
                    // " + dtl2 + "\n". The trailing newline lets callers join lines for several
                    // outlets.
                    int unseen = OutletStore.countUnmatchedInsights(outlet.mac, 120);
                    if (unseen > 0) {
                        return "[" + outlet.name + "] " + ctx.getString(R.string.service_notify_insight_dtl1) + " " + unseen + " " + ctx.getString(R.string.service_notify_insight_dtl2) + "\n";
                    }
                }
            }
        } catch (Exception ex) {
            reportError(ctx, ex);
        }
        return "";
    }

    /**
     * Sends one app log entry on the calling thread and returns true only on HTTP 200. It never
     * throws, since every exception becomes false; because of this, reportError can call it
     * without looping back into itself.
     */
    public static boolean sendAppLog(Context ctx, String logType, String logMsg, String logDetail) {
        try {
            WebApiClient api = new WebApiClient();
            JAppLogReq log = new JAppLogReq();
            log.LogType = logType;
            log.PhoneId = getDeviceId(ctx);
            log.Message = logMsg;
            log.Detail = logDetail;
            Gson g = new Gson();
            String jLog = g.toJson(log);
            api.postAppLog(jLog);
            if (api.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Fire-and-forget: AppLogTask runs sendAppLog on AsyncTask's thread pool, so several logs may
     * run in parallel. The result is dropped.
     */
    public static void logAppEvent(Context ctx, String logType, String logMsg, String logDetail) {
        new AppLogTask(ctx, logType, logMsg, logDetail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * STOP_COMMAND stops the upload service; any other command starts it.
     */
    public static void sendServiceCommand(Context ctx, int command) {
        Intent intent = new Intent(ctx, RawUploadService.class);
        if (command == RawUploadService.STOP_COMMAND) {
            ctx.stopService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    /**
     * Expects an even number of hex digits and turns each pair into one byte, with the first digit
     * shifted left by 4: "0AFF" → {0x0A, (byte)0xFF}.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        return bytes;
    }

    public static void logAppLaunched(Context ctx) {
        // Fire-and-forget launch record on the thread pool; the work is done in AppLaunchLogTask.
        new AppLaunchLogTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void logPowerClicked(Context ctx, String mac) {
        // Fire-and-forget record of a power click for this MAC; the work is done in
        // PowerClickLogTask.
        new PowerClickLogTask(mac, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up a zone entry that matches the device's current UTC offset in minutes and the given
     * country code.
     */
    public static TimeZoneEntry findLocalTimezone(String countryCode) {
        return AppData.findTimezone(getTimeZoneOffsetMinutes(), countryCode);
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }

    public static AlertDialog createDialog(Context ctx, String title,
                                           String message, String buttonTitle) {
        return createDialog(ctx, title, message, buttonTitle, null, null, null);
    }

    public static AlertDialog createDialog(Context ctx, String title,
                                           String message, String buttonTitle, Runnable onSuccess) {
        return createDialog(ctx, title, message, buttonTitle, null, onSuccess, null);
    }

    /**
     * The title becomes a custom view only when it is non-empty. The negative button is added only
     * when cancelText is non-empty, so the shorter overloads, which pass null, give one-button
     * dialogs. Both buttons dismiss the dialog before running their optional callback.
     */
    public static AlertDialog createDialog(Context ctx, final String title,
                                           String message, String buttonTitle, String cancelText, Runnable onSuccess, Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (!AppUtil.isNullOrEmpty(title))
            builder.setCustomTitle(createTitleView(ctx, title));
        if (!AppUtil.isNullOrEmpty(message))
            builder.setMessage(message);
        builder.setPositiveButton(buttonTitle, new PositiveClickListener(onSuccess));
        if (!AppUtil.isNullOrEmpty(cancelText))
            builder.setNegativeButton(cancelText, new NegativeClickListener(onCancel));
        return builder.create();
    }

    /**
     * Round-trips through hex to get the unsigned value: (byte)−1 → "FF" → 255, so results range
     * over 0..255.
     */
    public static int byteToInt(byte b) {
        return hexToInt(byteToHex(b));
    }

    /**
     * Copies length bytes starting at srcPos and returns them in reverse order, leaving the source
     * untouched. Example: {1,2,3,4,5} with srcPos 1 and length 3 → {2,3,4} → {4,3,2}. A range past
     * the end of the array throws IndexOutOfBoundsException.
     */
    public static byte[] reverseBytes(byte[] bytes, int srcPos, int length) {
        byte[] sBytes = ByteBuffer.allocate(length).put(bytes, srcPos, length).array();
        byte[] newBytes = new byte[sBytes.length];
        for (int i = 0; i < sBytes.length; i++)
            newBytes[newBytes.length - i - 1] = sBytes[i];
        return newBytes;
    }

    /**
     * Reads the bytes big-endian as hex: {0x01, 0x02} → "0102" → 258. An empty array, more than
     * four bytes, or four bytes whose first is 0x80 or above give text that Integer.parseInt
     * rejects with NumberFormatException.
     */
    public static int hexBytesToInt(byte[] hexBytes) {
        String hex = bytesToHexCompact(hexBytes);
        return hexToInt(hex);
    }

    /**
     * Provider is a fixed constant; the other fields are copied from the account.
     */
    public static JSocial buildSocial(Account account) {
        JSocial social = new JSocial();
        social.Email = account.email;
        social.FullName = account.name;
        social.Provider = "facebook";
        social.ProviderId = account.providerId;
        social.Token = account.accessToken;
        return social;
    }

    public static void shareViewAsImage(Context ctx, View target) {
        // The fixed file name means each share overwrites the previous image. When saving fails
        // nothing is shared, and failures to start the chooser are only printed.
        File file = AppUtil.saveViewAsImage(ctx, target, "shareViewAsImage.jpg");
        if (file != null) {
            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                ctx.startActivity(Intent.createChooser(share, "Share with..."));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The URL is handed to startActivity with no handling, so if no activity can open it, the
     * exception reaches the caller.
     */
    public static void openUrl(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(intent);
    }

    public static void logWebViewShared(Context ctx, String mac, String dataType) {
        // Fire-and-forget share record on the thread pool; the work is done in
        // WebViewShareLogTask.
        new WebViewShareLogTask(mac, ctx, dataType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the calling thread. It prints the full stack trace into a string and sends it
     * through sendAppLog as type "ERR_APP", with the package name as the message. Every failure is
     * swallowed.
     */
    public static void reportError(Context ctx, Throwable e) {
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            sendAppLog(ctx, "ERR_APP", ctx.getPackageName(), errors.toString());
        } catch (Exception ignored) {
        }
    }

    public static void reportErrorAsync(Context ctx, Throwable e) {
        // Sends the same report from AsyncTask's thread pool through ErrorReportTask.
        new ErrorReportTask(ctx, e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On API 17 and above this uses Configuration.setLocale; older versions set the public locale
     * field. updateConfiguration then applies the change to this context's Resources.
     */
    public static void setLocale(Context ctx, Locale locale) {
        Configuration config = ctx.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }
}
