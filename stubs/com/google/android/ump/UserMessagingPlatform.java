// Stand-in for Google UMP's UserMessagingPlatform: hands out the device's ConsentInformation and shows the
// consent form when one is required. There is no user here: the form is answered with the choice set
// through setUserChoice (no consent unless a caller set it), on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final ConsentInformation consentInformation = new ConsentInformation();
    private static volatile boolean userConsents = false;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentInformation.consentStatus == ConsentInformation.STATUS_REQUIRED) {
                consentInformation.consentGiven = userConsents;
                consentInformation.consentStatus = ConsentInformation.STATUS_OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    /** The answer the user gives when the form is shown. */
    public static void setUserChoice(boolean consents) {
        userConsents = consents;
    }
}
