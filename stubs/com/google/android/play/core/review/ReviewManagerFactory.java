// Stand-in for Play Core's ReviewManagerFactory, the app-store side of the in-app review: the review needs the
// Play Store app, so the request fails when com.android.vending is not installed on this device.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        final Context appContext = context.getApplicationContext();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
                    return new Task<>(new ReviewInfo(), null);
                } catch (PackageManager.NameNotFoundException e) {
                    return new Task<>(null, new Exception("Play Store not found"));
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(null, null);
            }
        };
    }
}
