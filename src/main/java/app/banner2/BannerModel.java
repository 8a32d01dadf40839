/*
 * Holds one promoted app: an image resource id, its package id, and a title and subtitle.
 * openStore sends the user to that package's store listing. It tries the market: link first and
 * falls back to the Play Store web page if that throws. Both routes go through
 * logAndStartActivity, which logs a fixed message and then starts the intent. SelfBannerManager
 * rotates instances of this class and logs them with toString.
 */
package app.banner2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class BannerModel {
    public String packageId;
    public int resId;
    public String subTitle;
    public String title;

    public BannerModel(int resId, String packageId, String title, String subTitle) {
        this.resId = resId;
        this.packageId = packageId;
        this.title = title;
        this.subTitle = subTitle;
    }

    public void openStore(Activity activity) {
        try {
            // An empty or null packageId opens nothing at all, and there is no fallback.
            if (!TextUtils.isEmpty(this.packageId)) {
                Uri uri = Uri.parse("market://details?id=" + this.packageId);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // The web fallback intent carries no flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A null activity skips the launch without error, on both routes.
                if (activity != null) {
                    logAndStartActivity(activity, intent);
                }
            }
        } catch (Exception e) {
            // Fall back to the web store page when the market link cannot be opened
            Log.getStackTraceString(e);
            // Exceptions thrown by this fallback launch are not caught and reach the caller.
            Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageId);
            Intent intent2 = new Intent("android.intent.action.VIEW", uri2);
            if (activity != null) {
                logAndStartActivity(activity, intent2);
            }
        }
    }

    @Override
    public String toString() {
        return "SelfBannerModel{resID=" + this.resId + ", packageId=\'" + this.packageId + "\', title=\'" + this.title + "\', subTitle=\'" + this.subTitle + "\'}";
    }

    public static void logAndStartActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
