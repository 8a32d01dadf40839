/*
 * Reports whether the system connectivity service has an active network that is available. A
 * missing service or no active network counts as offline, while any exception counts as online.
 */
package webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类，用于判断当前设备是否有可用的网络连接
 */
public abstract class NetworkUtil {

    /**
     * 判断当前设备是否有可用的网络连接
     *
     * @param context 上下文对象
     * @return 如果网络可用返回 true，否则返回 false
     */
    public static boolean isNetworkAvailable(Context context) {
        // The service is looked up through the application context, not the caller's context
        // directly.
        try {
            // 获取 ConnectivityManager 对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // 获取当前激活的网络信息
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // 判断网络是否可用
            return activeNetwork != null && activeNetwork.isAvailable();
        } catch (Exception e) {
            // 出现异常时视为网络可用
            return true;
        }
    }
}
