package com.zaldetec.juggle.datareport.core.api;

import java.util.Map;

/**
 * Receives AppsFlyer's install conversion data (media source, campaign, ...).
 */
public interface IntDataAFInterface {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
