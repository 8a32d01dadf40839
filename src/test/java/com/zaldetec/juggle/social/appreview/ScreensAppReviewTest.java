/*
 * Robolectric tests for AppReviewHelper.requestReview check which status strings reach the
 * listener on the in-app review path and the store-page path. The results depend on whether the
 * Play Store package is installed and whether the store intent can be started.
 */
package com.zaldetec.juggle.social.appreview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensAppReviewTest {

    /** The statuses the listener got for one request, as SDKBridge makes it (isTest false). */
    private static List<String> review(Activity activity, ReviewType type) {
        List<String> statuses = new ArrayList<>();
        new AppReviewHelper().requestReview(activity, type, false, (status, message) -> statuses.add(status));
        // Results arrive through tasks posted to the main looper, so the list is read only after
        // idling.
        shadowOf(getMainLooper()).idle();
        return statuses;
    }

    @Test
    public void inAppReviewEndsWithThePlayStoreAndFailsWithoutIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("InReviewFail"), review(activity, ReviewType.In_Review));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // With com.android.vending installed, the in-app flow ends with InReviewEnd instead of
        // failing.
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals(List.of("InReviewEnd"), review(activity, ReviewType.In_Review));
    }

    @Test
    public void storePathOpensTheStorePageOrReportsItsFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(List.of("OpenStore_Success"), review(activity, ReviewType.OpenStore_Review));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The intent opens the market details page for this app's own package and is pinned to the
        // Play Store package.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which turns the same request into OpenStore_Fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(List.of("OpenStore_Fail"), review(activity, ReviewType.OpenStore_Review));
    }
}
