// Stand-in for AppsFlyer's conversion-data listener (the AppsFlyer SDK can't be had here).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
