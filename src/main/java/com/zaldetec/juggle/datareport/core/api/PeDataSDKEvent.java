/*
 * Holds only string constants, grouped as hs event names, hs property keys, ThinkingData property
 * keys and shared values. The literal strings are what the reports carry. Renaming a constant
 * leaves reported data as it is, but changing a string changes the names and keys the platforms
 * receive.
 */
package com.zaldetec.juggle.datareport.core.api;

/**
 * Event names, property keys and values shared by the ad managers' reports.
 */
public class PeDataSDKEvent {
    // hs events
    public static final String HS_AD_LOAD_START = "hs_ad_load_start";
    public static final String HS_AD_LOAD_END = "hs_ad_load_end";
    public static final String HS_AD_SHOW_READY = "hs_ad_show_ready";
    public static final String HS_AD_SHOW_START = "hs_ad_show_start";
    public static final String HS_AD_SHOW_END = "hs_ad_show_end";
    public static final String HS_AD_CLICK = "hs_ad_click";
    public static final String HS_AD_IMPRESSION_REVENUE = "hs_ad_impression_revenue";

    // hs event keys
    public static final String HS_AD_UNIT_ID = "hs_ad_unit_id";
    /**
     * Each hs key carries the hs_ad_ prefix, so none of them collides with the s_ad_ ThinkingData
     * keys below.
     */
    public static final String HS_AD_TYPE = "hs_ad_type";
    public static final String HS_AD_PLACEMENT = "hs_ad_placement";
    public static final String HS_AD_SCENE_ID = "hs_ad_scene_id";
    public static final String HS_AD_NETWORK = "hs_ad_network";
    public static final String HS_AD_PLAN = "hs_ad_plan";
    public static final String HS_AD_KEYWORD = "hs_ad_keyword";
    public static final String HS_AD_END_TYPE = "hs_ad_end_type";
    public static final String HS_AD_CURRENCY_CODE = "hs_ad_currency_code";
    public static final String HS_AD_VALUE = "hs_ad_value";
    public static final String HS_AD_LOAD_STATUS = "hs_ad_load_status";
    public static final String HS_AD_IS_READY = "hs_ad_is_ready";
    public static final String HS_AD_LOAD_TIME = "hs_ad_load_time";
    public static final String HS_AD_SHOW_TIME = "hs_ad_show_time";
    public static final String HS_AD_REQUEST_LATENCY = "hs_ad_request_latency";
    public static final String HS_AD_WATERFALL_LATENCY = "hs_ad_waterfall_latency";

    // ThinkingData keys
    public static final String S_AD_Key_AdType = "s_ad_type";
    /**
     * These ThinkingData keys use the s_ad_ prefix, unlike the hs_ad_ keys above.
     */
    public static final String S_AD_Key_AdUnit = "s_ad_unit";
    public static final String S_AD_Key_AdSource = "s_ad_source";
    public static final String S_AD_Key_CreateId = "s_ad_create_id";
    public static final String S_AD_Key_AdReviewId = "s_ad_review_id";

    // values
    public static final String S_AD_Value_AdType_Insert = "insert";
    public static final String S_AD_Value_AdType_Rewarded = "rewarded";
    public static final String S_AD_Value_AdType_Banner = "banner";
    /**
     * Lowercase plan strings. GlDataManager.PrisaVan.hsAdBannerRevenue takes its adPlan as a plain
     * String, so nothing there limits it to these two values.
     */
    public static final String AD_PLAN_MAX = "max";
    public static final String AD_PLAN_ADMOB = "admob";
}
