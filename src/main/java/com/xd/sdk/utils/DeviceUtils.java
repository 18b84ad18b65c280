/*
 * Reads device identifiers and network state from Android system services, through the application
 * context from MyApplication.getContext; getMobileNetworkInfo is the exception and takes a context
 * as an argument. Identifier reads that the system refuses with a SecurityException yield null
 * instead of failing. Every caller gets the network name from one helper, so offline reads as ""
 * everywhere. MyApplication must have run onCreate before these methods are called, or the context
 * is null.
 */
package com.xd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import kf156.application.MyApplication;

/** Facts about the device and its network. */
public final class DeviceUtils {

    /** Identity of the device as the server sees it. */
    public static final class DeviceInfo {
        /**
         * imei comes from getIMEI, so it may hold the ANDROID_ID. imsi and mac are null when the
         * system refuses them or when there is no Wi-Fi service or connection info.
         */
        public String imei;
        public String imsi;
        public String mac;
        /** Name of the active network ("WIFI", "MOBILE"), "" when offline. */
        public String networkType;
    }

    public static final class MobileNetworkInfo {
        /** Name of the active network ("WIFI", "MOBILE"), "" when offline. */
        public String NetwrokType;
    }

    private DeviceUtils() {
    }

    public static DeviceInfo getDeviceInfo() {
        Context context = MyApplication.getContext();
        DeviceInfo info = new DeviceInfo();
        info.imei = getIMEI();
        try {
            // getSubscriberId throws SecurityException when the caller lacks permission; the IMSI
            // is then left null rather than failing the whole result.
            info.imsi = telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            info.imsi = null;
        }
        // The Wi-Fi service is taken from the application context; a missing service or missing
        // connection info leaves mac null.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifi == null ? null : wifi.getConnectionInfo();
        info.mac = connection == null ? null : connection.getMacAddress();
        info.networkType = networkName(context);
        return info;
    }

    public static MobileNetworkInfo getMobileNetworkInfo(Context context) {
        MobileNetworkInfo info = new MobileNetworkInfo();
        info.NetwrokType = networkName(context);
        return info;
    }

    /** Name of the active network, compared by callers with "wifi" ignoring case. */
    public static String getConnectType() {
        return networkName(MyApplication.getContext());
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo active = activeNetwork(MyApplication.getContext());
        // True only when there is an active network and it reports itself connected; no active
        // network gives false.
        return active != null && active.isConnected();
    }

    /**
     * The IMEI; where the system no longer hands it to apps, the ANDROID_ID,
     * which identifies the device in the same way.
     */
    public static String getIMEI() {
        Context context = MyApplication.getContext();
        String id = null;
        try {
            id = telephony(context).getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        // A null or empty IMEI, including one refused with SecurityException, falls back to
        // ANDROID_ID, so the result is null only if that lookup also gives null.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static boolean isEmulator() {
        // Any single marker is enough: a FINGERPRINT starting with "generic", or HARDWARE equal to
        // "ranchu", alone makes the result true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    public static int getAppVersionCode() {
        Context context = MyApplication.getContext();
        try {
            // versionCode of this app's own package; 0 only when the package manager cannot find
            // it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static String networkName(Context context) {
        NetworkInfo active = activeNetwork(context);
        // getTypeName gives names such as "WIFI"; no active network and a null name both become
        // "", never null.
        return active == null || active.getTypeName() == null ? "" : active.getTypeName();
    }
}
