// Stand-in for Google UMP's ConsentRequestParameters: the options of a consent-info request (only the
// under-age tag the app sets; the stand-in's consent request does not depend on it).
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean value) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
