// Stand-in for Google UMP's ConsentInformation: the user's consent state on this device. A request for an
// update answers later on the main looper: the form becomes required until the user has answered it.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_REQUIRED = 2;
    public static final int STATUS_OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    volatile int consentStatus = STATUS_UNKNOWN;
    volatile boolean consentGiven = false;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentStatus != STATUS_OBTAINED) {
                consentStatus = STATUS_REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == STATUS_OBTAINED && consentGiven;
    }

    /** Forgets the user's answer, so the form is required again. */
    public void reset() {
        consentStatus = STATUS_UNKNOWN;
        consentGiven = false;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        switch (consentStatus) {
            case STATUS_REQUIRED:
            case STATUS_OBTAINED:
                return PrivacyOptionsRequirementStatus.REQUIRED;
            default:
                return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
