package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device region, network and CPU facts that the ad and analytics reports carry.
 */
public class CountryUtil {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The device's country as its locale gives it, e.g. "US"; "" when the locale has none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The current network as "WIFI", "5G", "4G", "3G", "2G", "NONE" when offline, or "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "UNKNOWN";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * The network state that the ad reports send as s_network_state.
     */
    public static String getNetworkState(Context context) {
        return getNetworkType(context);
    }

    /**
     * Revenue event field a11: the locale's country.
     */
    public static String getA11() {
        return getCountry();
    }

    /**
     * Revenue event field a12: the locale's language.
     */
    public static String getA12() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Revenue event field a15: the device's time zone id.
     */
    public static String getA15() {
        return TimeZone.getDefault().getID();
    }

    private CountryUtil() {
    }
}
