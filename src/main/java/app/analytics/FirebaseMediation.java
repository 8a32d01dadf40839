/*
 * Plugs Firebase Analytics into the data-report mediation layer as a lazily created singleton.
 * initSDK must run first: it initializes Firebase, stores the analytics instance and grants
 * consent. Until then every other call is a silent no-op, because analytics is null. Events go
 * straight to logEvent, while super properties become Firebase default event parameters, with the
 * last map kept so that single keys can be removed later.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataFuncMediation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

import app.core.DeviceEnvironment;

public class FirebaseMediation extends ADataFuncMediation {
    /**
     * Last map accepted by setSuperProperties; unsetSuperProperty edits this same object and
     * applies it again.
     */
    private Map superProperties = null;
    private FirebaseAnalytics analytics;

    /**
     * The holder class loads only on the first getInstance call, so the instance is created then,
     * once, under the JVM's class-initialization locking.
     */
    private abstract static class InstanceHolder {
        private static FirebaseMediation instance = new FirebaseMediation();
    }

    public static FirebaseMediation getInstance() {
        return InstanceHolder.instance;
    }
    private FirebaseMediation() {}


    public void updateConsent(boolean isConsent) {
        if (analytics != null) {
            Map consentMap = new EnumMap(FirebaseAnalytics.ConsentType.class);
            // One status is applied to all four consent types, so consent is all-or-nothing.
            FirebaseAnalytics.ConsentStatus status = isConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
            analytics.setConsent(consentMap);
        }
    }

    @Override
    public void clearSuperProperties() {
        if (analytics != null) {
            analytics.setDefaultEventParameters(null);
            this.superProperties = null;
        }
    }

    @Override
    public void eventTracking(String eventName, Object properties) {
        if (analytics != null) {
            if (properties == null) {
                // 添加一个空的属性字典
                analytics.logEvent(eventName, new Bundle());
            } else {
                // properties must be a Bundle here; any other type fails the cast with a
                // ClassCastException.
                analytics.logEvent(eventName, (Bundle) properties);
            }
        }
    }

    @Override
    public String getPlatformName() {
        return "FireBase";
    }

    @Override
    public String getPlatformVersion() {
        return "FireBaseVersion";
    }

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
        updateConsent(true);
    }

    @Override
    public void setSuperProperties(Map properties) {
        if (analytics != null) {
            // If the conversion yields null, both the Firebase defaults and the stored map stay as
            // they were.
            Bundle defaultParameters = DeviceEnvironment.toBundle(properties);
            if (defaultParameters != null) {
                analytics.setDefaultEventParameters(defaultParameters);
                this.superProperties = properties;
            }
        }
    }

    @Override
    public void unsetSuperProperty(String key) {
        if (analytics != null) {
            if (this.superProperties != null && this.superProperties.containsKey(key)) {
                this.superProperties.remove(key);
                // Defaults are cleared and then rebuilt from the shortened map, so for example {a,
                // b} with b removed is sent again as {a}.
                analytics.setDefaultEventParameters(null);
                setSuperProperties(this.superProperties);
            }
        }
    }
}
