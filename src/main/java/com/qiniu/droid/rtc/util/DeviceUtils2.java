/*
 * Static helpers used across the RTC code for device facts, app metadata, stored test switches,
 * number and string parsing, and DNS setup. Most methods are independent and stateless, and read
 * Build fields, system services, package info or private preferences on each call. getDeviceName
 * and getSystemInfo share the private helpers that drop generic brand names and strip characters
 * outside printable ASCII. getGlEsVersion relies on getHighWord to pull the major version out of
 * the packed GL ES value.
 */
package com.qiniu.droid.rtc.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.webrtc.StatsReport;

public final class DeviceUtils2 {

    /**
     * A square screen counts as portrait, since equal width and height fail the strict comparison.
     */
    public static boolean isLandscape(Context context) {
        Point size = getScreenSize(context);
        return size.x > size.y;
    }

    @TargetApi(13)
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills the Point with the default display's size in pixels for the current rotation,
        // which is what isLandscape compares.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x00030002 yields 3; an
        // undefined value is reported as version 1.
        return info.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED ? getHighWord(info.reqGlEsVersion) : 1;
    }

    // Retrieves device information.
    public static String getSystemInfo() {
        // Builds a comma-separated summary, then drops tabs, newlines and any non-ASCII characters
        // the Build strings may contain.
        String info = "";
        info += "os version:" + Build.VERSION.RELEASE;
        info += ", Android SDK_INT:" + Build.VERSION.SDK_INT;
        info += ", SoC Hardware:" + Build.HARDWARE;

        info = info.trim();
        info = stripControlChars(info);
        return info;
    }

    /**
     * The manufacturer is tried first, and Build.BRAND only when the manufacturer is filtered out;
     * when both are filtered, only the model is used. For manufacturer "Acme" and model "X1 Pro"
     * the result is "Acme_X1_Pro"; for model "Acme X1" with brand "Acme" both names are dropped,
     * giving "Acme_X1".
     */
    public static String getDeviceName() {
        String model_name = Build.MODEL.trim();
        String manufacture = Build.MANUFACTURER.trim();
        String brand = filterBrand(manufacture, model_name);
        if (TextUtils.isEmpty(brand)) {
            brand = filterBrand(Build.BRAND.trim(), model_name);
        }
        String brand_model_name = "";
        if (brand != null) {
            brand_model_name += (brand + " ");
        }
        brand_model_name += model_name;
        brand_model_name = stripControlChars(brand_model_name);
        // Spaces become underscores after stripping, so the name is a single token with no
        // whitespace.
        brand_model_name = brand_model_name.replace(" ", "_");
        return brand_model_name;
    }

    // returns the package name of the given context
    public static String getPackageName(Context context) {
        try {
            // Returns an empty string instead of throwing when the package manager cannot find
            // this package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // returns the version name of the given context
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // returns a random id
    public static String generateRandomId() {
        // The id is the current millisecond count followed by a number from 0 to 998 with no
        // padding, so lengths vary; for 1000 ms and 42 the id is "100042".
        Random rand = new Random();
        long currentTime = System.currentTimeMillis();
        return "" + currentTime + rand.nextInt(999);
    }

    /**
     * check current phone for huawei product
     */
    public static boolean isHuawei() {
        // Case-insensitive match on the manufacturer string; a null manufacturer gives false
        // rather than throwing.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True for any instant from local midnight today onward in the default time zone, so a time
     * earlier today also returns true.
     */
    public static boolean isTimeAfterToday(long milli) {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        // All time fields are cleared, so the cutoff is exactly midnight.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        Date toDayDate = todayCalendar.getTime();

        return milli >= toDayDate.getTime();
    }

    public static long randomNonNegativeLong() {
        Random generator = new Random();
        return Math.abs(generator.nextLong());
    }

    public static boolean isTestingEnvEnabled(Context context) {
        // Both test switches live in the same private preferences file and read as false until
        // something writes them.
        SharedPreferences prefs = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return prefs.getBoolean("QNRTCTestingEnvEnabled", false);
    }

    public static boolean isRealTimeStatsEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return prefs.getBoolean("QNRTCRealTimeStatsEnabled", false);
    }

    public static double divideSafely(double dividend, double divisor, int precision) {
        // Going through Double.toString makes 0.1 become exactly 0.1 rather than its binary
        // expansion. ROUND_DOWN truncates toward zero, so 10 / 3 at precision 2 gives 3.33 and -10
        // / 3 gives -3.33.
        BigDecimal b1 = new BigDecimal(Double.toString(dividend));
        BigDecimal b2 = new BigDecimal(Double.toString(divisor));
        try {
            return b1.divide(b2, precision, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a DNS manager with three resolvers in this order: one on a fixed address, an
     * HTTP-based one, then the system resolver taken from the context.
     */
    public static DnsManager createDnsManager(Context context) {
        IResolver aliResolver = null;
        try {
            aliResolver = new Resolver(InetAddress.getByName("223.5.5.5"), 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        IResolver pod = new DnspodFree("119.29.29.29", 3);
        IResolver system = AndroidDnsServer.defaultResolver(context);
        return new DnsManager(NetworkInfo.normal, new IResolver[]{aliResolver, pod, system});
    }

    private static int getHighWord(int i) {
        // Masks the upper 16 bits and shifts them down; for 0x00020000 this gives 2.
        return (i & -65536) >> 16;
    }

    /**
     * Returns null when the brand is a generic chipset or platform label, or when the model
     * already contains the brand, so getDeviceName does not repeat it. An empty brand always
     * returns null, because every model contains the empty string. The prefixes are matched with
     * startsWith, so "mtk-anything" is filtered too.
     */
    private static String filterBrand(String brand, String model) {
        String lowerBrand = brand.toLowerCase(Locale.getDefault());
        if (lowerBrand.startsWith("unknown") ||
                lowerBrand.startsWith("alps") ||
                lowerBrand.startsWith("android") ||
                lowerBrand.startsWith("sprd") ||
                lowerBrand.startsWith("spreadtrum") ||
                lowerBrand.startsWith("rockchip") ||
                lowerBrand.startsWith("wondermedia") ||
                lowerBrand.startsWith("mtk") ||
                lowerBrand.startsWith("mt65") ||
                lowerBrand.startsWith("nvidia") ||
                lowerBrand.startsWith("brcm") ||
                lowerBrand.startsWith("marvell") ||
                model.toLowerCase(Locale.getDefault()).contains(lowerBrand)) {
            return null;
        }
        return brand;
    }

    /**
     * Keeps only the printable ASCII characters of the given text.
     *
     * @param sequence the text
     * @return the text without control characters
     */
    private static String stripControlChars(String sequence) {
        StringBuilder output = new StringBuilder();

        // Keeps only 0x20 through 0x7E, so tabs, newlines and every non-ASCII letter are removed
        // along with control characters.
        for (int index = 0, length = sequence.length(); index < length; ++index) {
            char character = sequence.charAt(index);

            if (character > 0x1F && character < 0x7F) {
                output.append(character);
            }
        }

        return output.toString();
    }

    public static String joinWithDash(String a, String b) {
        // A null or empty b returns a unchanged; for "room" and "2" the result is "room-2".
        return TextUtils.isEmpty(b) ? a : (a + "-" + b);
    }

    public static Map<String, String> toStatsMap(final StatsReport report) {
        Map<String, String> map = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            // When a value name repeats, the last value seen is kept.
            map.put(value.name, value.value);
        }
        return map;
    }

    /**
     * Verified that the given assertion is true.
     *
     * @param assertion true to succeed.
     * @throws AssertionError if assertion is false.
     */
    public static void assertTrue(boolean assertion) {
        if (!assertion) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * 检测Android 手机是否具体用户输入的权限
     *
     * @param context
     * @param permission 需要检测的权限,例如 Manifest.permission.ACCESS_COARSE_LOCATION
     * @return boolean
     */
    public static boolean hasPermission(Context context, String permission) {
        if (null != context) {
            // Checks the permission for this process's own pid and uid, so the result is what the
            // app itself was granted.
            return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * base64解码
     */
    public static String base64Decode(String str){
        String ret = null;
        try {
            // Malformed Base64 is caught and reported as null; bytes are converted with the
            // platform default charset in both directions.
            ret = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e1) {
            ret = null;
        }
        return ret;
    }

    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // Accepts an optional sign, digits, and an optional fraction that needs at least one
        // digit: "-3.14" and "+7" match, while "1.", ".5", "1e3" and "" do not.
        Pattern pattern = Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$");

        return pattern.matcher(str).matches();
    }
}
