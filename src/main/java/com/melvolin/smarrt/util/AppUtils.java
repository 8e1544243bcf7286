/*
 * Static helpers shared across the app: screen metrics, formatting of numbers, sizes, durations
 * and dates, app version and user-agent strings, a device identifier, cached typefaces and an MD5
 * hex digest. The static initializer calls updateDisplayMetrics once, filling density, screenSize,
 * displayMetrics and hardKeyboardHidden, which callers then read directly and dpToPx relies on.
 * Later configuration changes only reach these fields if updateDisplayMetrics is called again.
 * getDeviceId uses the telephony identifier when it can, and otherwise a generated identifier kept
 * through PropertyDao so later calls return the same value. Typefaces and the time zone offset
 * string are computed once and reused.
 */
package com.melvolin.smarrt.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A class that contains set of common variables to be shared across various classes
 */
public class AppUtils {

    public static int defaultLimit = 6;


    /**
     * Scale factor from dp to px; it stays 1 until updateDisplayMetrics reads the real value from
     * resources, and dpToPx uses whatever it holds at call time.
     */
    public static float density = 1;
    public static int unusedCount = 0;
    /**
     * Set by updateDisplayMetrics to true only when the configuration reports a hardware keyboard
     * and its hidden state is HARDKEYBOARDHIDDEN_NO.
     */
    public static boolean hardKeyboardHidden = false;
    /**
     * Filled in place by Display.getSize and then possibly replaced per axis from the
     * configuration's dp sizes, so callers must not keep their own copy expecting it to stay
     * current.
     */
    public static Point screenSize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    private static Boolean hasCachedFlag;
    /**
     * Keyed by asset path; loadTypeface reads and writes it only while holding its lock.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    /**
     * Filled on the first successful call to getTimeZoneOffsetString and reused after that, so a
     * later change of the default time zone is not reflected.
     */
    private  static String timeZoneOffset = null;

    /**
     * Reads the display metrics of the application context once on class load
     */
    static {
        // A null configuration makes updateDisplayMetrics read the current one from the
        // application's resources.
        updateDisplayMetrics(Application.getInstance(), null);
    }

    /**
     *  Utility function to ensure consistent image scaling between devices
     */
    public static int dpToPx(float dp) {
        // Zero returns at once; otherwise Math.ceil rounds up, so density 1.5 and dp 3 give 4.5
        // and then 5 px, and any positive dp yields at least 1 px.
        if (dp == 0) {
            return 0;
        }
        return (int)Math.ceil(density * dp);
    }

    /**
     * Converts a charseq to a Spannable object used in UI
     */
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Uses one shared Spannable.Factory for all calls instead of looking it up each time.
     */
    public static Spannable toSpannable(CharSequence string) {
        return spannableFactory.newSpannable(string);
    }

    /**
     * Converts string values to InMobi age group/ gender
     */
    public static com.inmobi.sdk.InMobiSdk.AgeGroup parseAgeGroup(String ageGroup)
    {
        // Matches the input, ignoring case, against each constant's toString in turn; null or any
        // unmatched text falls through to null, since equalsIgnoreCase(null) is false.
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BELOW_18.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BELOW_18;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_18_AND_24.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_18_AND_24;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_25_AND_29.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_25_AND_29;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_30_AND_34.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_30_AND_34;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_35_AND_44.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_35_AND_44;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_45_AND_54.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_45_AND_54;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_55_AND_65.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.BETWEEN_55_AND_65;
        if(com.inmobi.sdk.InMobiSdk.AgeGroup.ABOVE_65.toString().equalsIgnoreCase(ageGroup))
            return com.inmobi.sdk.InMobiSdk.AgeGroup.ABOVE_65;

        return null;
    }

    /**
     * Produces versionName, the word build, then versionCode, e.g. "2.1 build 45"; any exception
     * while reading package info yields an empty string.
     */
    public static String getVersionString() {
        try {
            PackageInfo info = Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0);
            return info.versionName + " build " + String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Format a duration in seconds in format 00:00:00
     */
    public static String formatDuration(double durationSeconds) {

        // The fraction is cut off first, so 3725.9 becomes 3725: hours 1, minutes 2, seconds 5,
        // giving "01:02:05"; 125 seconds is under an hour and gives "02:05" without the hours
        // field.
        int durationSec = (int) durationSeconds;

        int hours = durationSec / 3600;
        int minutes = (durationSec % 3600) / 60;
        int seconds = durationSec % 60;

        return hours < 1 ? twoDigits(minutes) + ":" + twoDigits(seconds) :
                twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Pads single digits with a leading zero: 7 becomes "07" and 0 becomes "00", while 12 or 123
     * are returned unchanged.
     */
    private static String twoDigits(int n) {
        return (n == 0 ? "00" : (n / 10) == 0 ? "0" + n : String.valueOf(n) );
    }

    /**
     * 15300 goes to the K branch, where integer division gives 15 and the result is "15K"; 2500000
     * is divided as a double to 2.5 and gives "2.5M"; 9999 and 999999 match neither range and are
     * printed as plain numbers.
     */
    public static String formatCount(int numLikes) {
        try {
            DecimalFormat format = new DecimalFormat("#.##");
            if (numLikes > 9999 && numLikes < 999999) {
                return "" + format.format((numLikes / 1000)) + "K";
            } else if (numLikes > 999999) {
                return "" + format.format(numLikes / 1000000d) + "M";
            } else {
                return "" + numLikes;
            }
        } catch (Exception e) {
            return "" + numLikes;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        if(str == null)
            return true;
        else if(str.isEmpty())
            return true;
        return false;
    }

    /**
     * An unreadable storage state is left null and treated like mounted, so the external cache
     * directory is tried first; startsWith also accepts the read-only mounted state.
     */
    public static File getCacheDirectory() {
        File cacheDir = null;
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (state == null || state.startsWith(Environment.MEDIA_MOUNTED)) {
            try {
                File albumsDir = Application.getInstance().getExternalCacheDir();
                if (null != albumsDir) {
                    cacheDir = albumsDir;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            // Falls back to the internal cache directory, and then to an empty relative path, so
            // the method never returns null.
            if (null == cacheDir) {

                File albumsDir = Application.getInstance().getCacheDir();
                if (null != albumsDir) {
                    cacheDir = albumsDir;
                } else {
                    cacheDir = new File("");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cacheDir != null ? cacheDir : new File("");
    }

    /**
     * Uses 1024-based steps: 1536 gives "1.5 KB" and 3 * 1024 * 1024 gives "3.0 MB"; String.format
     * without a locale uses the default one, so the decimal separator can differ between devices.
     */
    public static String formatFileSize(long v) {
        String res = null;

        if (v < 1024) {
            res = String.format("%d B", v);
        } else if (v < 1024 * 1024) {
            res = String.format("%.1f KB", v / 1024f);
        } else if (v < 1024 * 1024 * 1024) {
            res = String.format("%.1f MB", v / 1024f / 1024f);
        } else {
            res = String.format("%.1f GB", v / 1024f / 1024f / 1024f);
        }

        return res;
    }

    /**
     * Splits on single spaces, so consecutive spaces produce empty words that count toward the
     * limit; "a b c d" with count 2 gives "a b", and text with fewer words returns all of them. A
     * count of zero or less skips the loop and returns an empty string.
     */
    public static String firstWords(String text, int count) {
        List<String> words = new ArrayList<String>();
        int index = 0;
        while (words.size() < count) {
            // Once the remaining text has no space, the rest is taken as the last word and the
            // loop ends even if fewer than count words were found.
            int bi = text.indexOf(' ', index);
            if (bi == -1) {
                words.add(text.substring(index));
                break;
            }
            words.add(text.substring(index, bi));
            index = bi + 1;
        }
        return joinWithSeparator(" ", words.toArray(new String[0]));
    }

    /**
     * Both formats use the default locale; text that cannot be parsed with fromFormat gives null
     * instead of throwing.
     */
    public static String reformatDate(String fromFormat, String toFormat, String string) {
        SimpleDateFormat fromFmt = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat toFmt = new SimpleDateFormat(toFormat, Locale.getDefault());

        try {
            return toFmt.format(fromFmt.parse(string));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Splits the array in half and joins each half recursively; five items split into two and
     * three, and the halves are joined with one more separator, so every pair of neighbours gets
     * exactly one.
     */
    public static String joinWithSeparator(String sep, String[] strings) {
        switch (strings.length) {
            case 0:
                return "";
            case 1:
                return strings[0];
            case 2:
                return strings[0].concat(sep).concat(strings[1]);
            default:
                int first = strings.length / 2;
                return joinWithSeparator(sep, Arrays.copyOfRange(strings, 0, first))
                        .concat(sep)
                        .concat(joinWithSeparator(sep, Arrays.copyOfRange(strings, first, strings.length)));
        }
    }

    public static String formatRelativeDay(Date date) {
        if (date == null) {
            return "";
        }
        // today_ is midnight at the start of the current local day, so diff measures how far
        // before that midnight the date lies.
        Calendar today = new GregorianCalendar();
        Calendar today_ = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long diff = today_.getTime().getTime() - date.getTime();
        long hour = 60 * 60 * 1000;
        long day = 24 * hour;
        // Any date at or after today's midnight gives a negative diff and lands here; a date 30
        // hours before midnight gives diff between one and two days and "Yesterday".
        if (diff < day) {
            return "Today";
        } else if (diff < day * 2) {
            return "Yesterday";
        } else if (diff < day * 3) {
            return "2 days ago";
        } else if (diff < day * 4) {
            return "3 days ago";
        } else if (diff < day * 5) {
            return "4 days ago";
        } else if (diff < day * 6) {
            return "5 days ago";
        } else if (diff < day * 7) {
            return "6 days ago";
        } else if (diff >= day * 7) {
            return (String)DateFormat.format("dd MMM", date);
        } else if (diff > day * 7) {
            return "6 days left";
        } else if (diff > day * 6) {
            return "5 days left";
        } else if (diff > day * 5) {
            return "4 days left";
        } else if (diff > day * 4) {
            return "3 days left";
        } else if (diff > day * 3) {
            return "2 days left";
        } else if (diff > day * 2) {
            return "Tomorrow";
        } else if (diff > day) {
            return (date.getTime() - today.getTimeInMillis()) / hour + " hour left";
        } else {
            return (String)DateFormat.format("dd MMM", date);
        }
    }

    /**
     * Out-of-range bounds are reset instead of rejected: to of zero or less, or of length or more,
     * becomes the array length, and from of zero or less, or of length or more, becomes 0.
     */
    public static String joinParagraphs(String[] blocks, int from, int to) {
        int max = blocks.length;
        if (to <= 0 || to >= blocks.length) {
            to = max;
        }
        if (from <= 0 || from >= blocks.length) {
            from = 0;
        }
        StringBuilder sb = new StringBuilder();
        for (int a = from; a < to; a++) {
            sb.append(blocks[a]);
            // The blank-line separator is omitted only after the array's last element, so with
            // three blocks and to = 2 the result is "a\n\nb\n\n", ending in a separator.
            if (a < blocks.length - 1) {
                sb.append("\n\n");
            }
        }
        return sb.toString();
    }

    public static void updateDisplayMetrics(Context context, Configuration newConfiguration) {


        try {
            // Any exception inside this block is printed and swallowed, leaving the static fields
            // with whatever values they had reached.
            density = context.getResources().getDisplayMetrics().density;
            Configuration configuration = newConfiguration != null ? newConfiguration : context.getResources().getConfiguration();
            hardKeyboardHidden = configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    display.getSize(screenSize);
                }
            }
            // The configuration's dp width converted to px replaces the display width only when
            // they differ by more than 3 px, so small rounding gaps are ignored; 360 dp at density
            // 3 gives 1080, which leaves a 1080 px display width as it is.
            if (configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
                int newSize = (int)Math.ceil(configuration.screenWidthDp * density);
                if (Math.abs(screenSize.x - newSize) > 3) {
                    screenSize.x = newSize;
                }
            }
            if (configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
                int newSize = (int)Math.ceil(configuration.screenHeightDp * density);
                if (Math.abs(screenSize.y - newSize) > 3) {
                    screenSize.y = newSize;
                }
            }
            Logger.debug(AppUtils.class.getSimpleName(), "display size = " + screenSize.x + " " + screenSize.y + " " + displayMetrics.xdpi + "x" + displayMetrics.ydpi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches background drawables from their views, then walks down the tree and empties every
     * container afterwards; AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Counts a network that is still connecting as available; any exception, including a missing
     * service, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNet = connMgr.getActiveNetworkInfo();
            return aNet != null && aNet.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Case-insensitive linear scan; a null search string never matches, since
     * equalsIgnoreCase(null) is false.
     */
    public static boolean containsIgnoreCase(String[] original, String string) {
        for ( String item : original ) {
            if ( item.equalsIgnoreCase(string) )
                return true;
        }

        return false;
    }

    /**
     * Reads density from resources at call time rather than the cached field and truncates toward
     * zero, so 5 px at density 3 gives 1 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Application.getInstance().getResources().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * Values outside the int range return 0 instead of wrapping around, e.g. 3000000000L gives 0.
     */
    public static int toIntSafe(long value) {
        if(value < Integer.MIN_VALUE  ||  value > Integer.MAX_VALUE) {
            return 0;
        } else {
            return (int) value;
        }
    }
    /**
     * Converts string values to InMobi age group/ gender
     */
    public static com.inmobi.sdk.InMobiSdk.Gender parseGender(String gender)
    {
        // Accepts either the constant's own toString or the qualified text form shown, both
        // ignoring case; anything else, including null, gives null.
        if(com.inmobi.sdk.InMobiSdk.Gender.FEMALE.toString().equalsIgnoreCase(gender) || "InMobiSdk.Gender.FEMALE".equalsIgnoreCase(gender))
            return com.inmobi.sdk.InMobiSdk.Gender.FEMALE;
        if(com.inmobi.sdk.InMobiSdk.Gender.MALE.toString().equalsIgnoreCase(gender) || "InMobiSdk.Gender.MALE".equalsIgnoreCase(gender))
            return com.inmobi.sdk.InMobiSdk.Gender.MALE;

        return null;
    }

    /**
     * Builds a semicolon-separated string: the user_agent resource, then a fixed label joined to
     * version name, version code and OS release with slashes, then manufacturer, model and release
     * codename.
     */
    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append(Application.getInstance().getString(R.string.user_agent));
        sb.append(";");
        sb.append("Examplesoft");
        sb.append(getAppVersionName(Application.getInstance()));
        sb.append("/");
        sb.append(getVersionCode(Application.getInstance()));
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);
        sb.append(";");
        sb.append(Build.MANUFACTURER);
        sb.append(";");
        sb.append(Build.MODEL);
        sb.append(";");
        sb.append(Build.VERSION.CODENAME);

        return sb.toString();
    }

    /**
     * Returns "0" when the package cannot be found; otherwise whatever versionName holds.
     */
    public static String getAppVersionName(Context context) {
        String version = "0";

        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        return version;
    }

    /**
     * Returns "0" when the package cannot be found; otherwise the name read from PackageInfo.
     */
    public static String getPackageName(Context context) {
        String packageName = "0";

        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) { }

        return packageName;
    }

    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return "";
        }

        // Both timestamps are in milliseconds here, despite the names.
        long nowSec = System.currentTimeMillis();
        long publishedSec = date.getTime();
        // timestamps below this value are taken to be in seconds
        if (publishedSec < 1000000000000L) {
            // A value like 1500000000, too small to be milliseconds in the present era, is scaled
            // by 1000 before the difference is taken.
            publishedSec *= 1000;
        }
        long diffSec = (nowSec - publishedSec);
        long sec = TimeUnit.MILLISECONDS.toSeconds(diffSec);
        String type;
        long value;
        String plus;

        // Picks a unit by thresholds in seconds: 150 gives 2 and "2 mins ago", 7200 gives "2 hours
        // ago", 90000 gives "Yesterday" and 259200 gives "3 days ago"; the plural s is added only
        // for values above 1.
        if (sec < 3600) {
            value = sec / 60;
            type = "min";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else if (sec < 86400) {
            value = sec / 3600;
            type = "hour";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else if (sec < 172800) {
            value = 1;
            type = "Yesterday";
            plus = "";
        } else if (sec < 604800) {
            value = sec / 86400;
            type = "day";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else if (sec < 2419200) {
            value = sec / 604800;
            type = "week";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else if (sec < 29030400) {
            // Months are counted as blocks of 2419200 seconds, the same span as the four-week
            // threshold above, so 5000000 seconds gives "2 months ago".
            value = sec / 2419200;
            type = "month";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else if (sec < 145152000) {
            value = sec / 29030400;
            type = "year";
            plus = toIntSafe(value) > 1 ? "s" : "";
        } else {
            // Past the last threshold the absolute date is shown as abbreviated month, day and
            // year.
            return (String)DateFormat.format("MMM dd, yyyy", date);
        }
        // Yesterday is returned as the bare word, without the value or "ago".
        if ("Yesterday".equals(type)) {
            return type;
        } else {
            return String.format("%1$d %2$s%3$s ago", value, type, plus);
        }
    }

    /**
     * Rounds to the nearest pixel instead of rounding up as dpToPx does, and reads density from
     * resources at call time.
     */
    public static int dpToPxRounded(int dp) {
        DisplayMetrics displayMetrics = Application.getInstance().getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The hour is not padded but the minute is, so 9:05 and 14:30 are typical results; a null date
     * makes setTime throw and the catch returns "00:00".
     */
    public static String formatClockTime(Date blockDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(blockDate);
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (calendar.get(Calendar.MINUTE) < 10) {
                minute = "0" + minute;
            }
            return String.valueOf(hour) + ":" + minute;
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * From API 23 the phone-state permission is checked at runtime and its absence leads straight
     * to the generated identifier; otherwise the telephony identifier is used when it is not null.
     */
    public static String getDeviceId() {
        TelephonyManager mTelephonyMgr;

        if (Build.VERSION.SDK_INT >= 23) {
            if (Application.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                mTelephonyMgr = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyMgr.getDeviceId() == null)
                    return getOrCreateDeviceId();
            }else
                return getOrCreateDeviceId();


        } else {
            mTelephonyMgr = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr.getDeviceId() == null)
                return getOrCreateDeviceId();
        }
        return  mTelephonyMgr.getDeviceId();
    }
    /**
     * Reuses the identifier stored under the default_device_id key for the global user; only when
     * that is empty is a new one built and saved, so later calls return the same value.
     */
    private static String getOrCreateDeviceId() {
        String deviceId = "";
        deviceId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.default_device_id), "");
        if (deviceId.isEmpty()) {
            long timeInMillis = System.currentTimeMillis();
            Random rand = new Random();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(timeInMillis));
            // Pads the millisecond timestamp with random digits up to 18 digits; a 13-digit
            // timestamp gets 5 random digits, followed by "0" and the white_label_id resource.
            int restNumbersTemplate = 18 - String.valueOf(timeInMillis).length();
            for (int i = 0; i < restNumbersTemplate; i++) {
                sb.append(String.valueOf(rand.nextInt(10)));
            }
            deviceId = sb.append("0" + Application.getInstance().getString(R.string.white_label_id) ).toString();
            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.default_device_id), deviceId);
        }
        return  deviceId;
    }

    /**
     * The check, creation and insert happen under one lock, so concurrent callers create each
     * typeface once; a failed load returns null and is not cached, so the next call tries again.
     */
    public static Typeface loadTypeface(String fontPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(Application.getInstance().getAssets(), fontPath);
                    typefaceCache.put(fontPath, t);
                } catch (Exception e) {
                    Logger.debug(AppUtils.class.getSimpleName(), "Could not get typeface '" + fontPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(fontPath);
        }
    }
    /**
     * Produces 32 lowercase hex characters from the bytes of the string in the platform default
     * charset; if the digest cannot be computed the input string is returned unchanged.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(String.format("%02X", messageDigest[i]));
            }
            return hexString.toString().toLowerCase();
        } catch (Exception eq) {
            return s;
        }
    }

    public static String getTimeZoneOffsetString() {
        try {
            if (timeZoneOffset == null) {
                TimeZone tz = TimeZone.getDefault();
                Calendar cal = GregorianCalendar.getInstance(tz);
                // Uses the zone's offset at the current instant, so daylight saving time in effect
                // now is included.
                int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

                // An offset of 19800000 ms gives 5 hours and 30 minutes and "+05:30"; -12600000
                // gives "03:30" from the absolute values and "-03:30" once the sign is added.
                timeZoneOffset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
                timeZoneOffset = (offsetInMillis >= 0 ? "+" : "-") + timeZoneOffset;
            }
            return timeZoneOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
