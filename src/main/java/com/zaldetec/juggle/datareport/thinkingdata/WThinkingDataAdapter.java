/*
 * Wraps the ThinkingData analytics SDK behind a lazily created singleton so the rest of the app
 * can track events, identify users and manage user and super properties without touching the SDK
 * directly. The instance field stays null until initSS builds a TDConfig and asks the SDK for its
 * shared instance. Until then every method that forwards to the SDK checks that field first and
 * does nothing, or returns null. The server endpoint comes from the static isNewAddress flag, read
 * only while initSS runs.
 */
package com.zaldetec.juggle.datareport.thinkingdata;

import android.content.Context;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataFuncMediation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DeviceEnvironment;

public class WThinkingDataAdapter extends ADataFuncMediation {
    private static final String TAG = WThinkingDataAdapter.class.getSimpleName();
    private Context ssContext;
    /**
     * Null until initSS succeeds; the null checks below make calls made before initialization
     * silent no-ops instead of crashes.
     */
    private ThinkingAnalyticsSDK instance = null;
    /**
     * Read only by ssServerUrl during initSS, so changing it afterwards affects only a later
     * initSS call, not an SDK instance already built.
     */
    public static boolean isNewAddress = true;//新外网域名选择

    private WThinkingDataAdapter() {
    }

    /**
     * INSTANCE is created when InstanceHolder is first initialized, which happens on the first
     * call here; the JVM runs class initialization once, so concurrent first calls get the same
     * object.
     */
    public static WThinkingDataAdapter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private abstract static class InstanceHolder {
        private static WThinkingDataAdapter INSTANCE = new WThinkingDataAdapter();
    }

    @Override
    public String getPlatformName() {
        return "ThinkingData";
    }

    @Override
    public String getPlatformVersion() {
        return "ThinkingData_V2.8.3.1.0";
    }

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {

    }

    @Override
    public void invokeMethod(String method, Object... args) {
        // 动态调用SDK方法
        switch (method) {
            case "user_set":
                try {
                    JSONObject properties = (JSONObject) args[0];
                    user_set(properties);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * 设置用户的一个或多个Profile。
     *
     * @param properties 属性
     */
    public void user_set(JSONObject properties) {
        if (instance != null) {
            if (properties != null) {
                instance.user_set(properties);
            }
        }
    }

    /**
     * 设置用户首次设置的Profile。
     *
     * @param properties 属性
     */
    public void user_setOnce(JSONObject properties) {
        if (instance != null) {
            if (properties != null) {
                instance.user_setOnce(properties);
            }
        }
    }

    /**
     * 累加用户的一个或多个数值型Profile。
     *
     * @param properties 属性
     */
    public void user_add(JSONObject properties) {
        if (instance != null) {
            if (properties != null) {
                instance.user_add(properties);
            }
        }
    }

    /**
     * 追加用户的一个或多个数组型Profile，已存在的值会被忽略。
     *
     * @param properties 属性
     */
    public void user_uniqAppend(JSONObject properties) {
        if (instance != null) {
            if (properties != null) {
                instance.user_uniqAppend(properties);
            }
        }
    }

    /**
     * 删除用户本条的Profile。
     */
    public void user_delete() {
        if (instance != null) {
            instance.user_delete();
        }
    }

    /**
     * 删除用户的一个Profile。
     *
     * @param key Profile名称
     */
    public void user_unset(String key) {
        if (instance != null) {
            instance.user_unset(key);
        }
    }

    /**
     * 跟踪一个带有属性的事件，属性为空时上报空的属性对象。
     *
     * @param eventName  事件的名称
     * @param properties 事件的属性
     */
    @Override
    public void eventTracking(String eventName, Object properties) {
        if (instance != null) {
            // A null payload becomes an empty JSONObject so the event is still sent; a non-null
            // value that is not a JSONObject throws ClassCastException on the cast below.
            if (properties == null) {
                properties = new JSONObject();
            }
            instance.track(eventName, (JSONObject) properties);
        }
    }

    /**
     * 用于上传已经存储到缓存中的数据。
     */
    @Override
    public void flush() {
        if (instance != null) {
            instance.flush();
        }
    }

    /**
     * 获取访客 ID
     *
     * @return 访客ID，未初始化时返回 null
     */
    public String getDeviceId() {
        if (instance != null)
            return instance.getDeviceId();
        return null;
    }

    /**
     * 获取用户 ID
     *
     * @return 当前的 distinct ID，未初始化时返回 null
     */
    public String getIdentify() {
        if (instance != null)
            return instance.getDistinctId();
        return null;
    }

    /**
     * 设置用户ID
     *
     * @param identity 用来标识用户的Id
     */
    public void identify(String identity) {
        if (instance != null)
            instance.identify(identity);
    }

    /**
     * Returns the SDK's distinct ID. The order matters: enableOpenTrack runs after instance is
     * assigned, because enableAutoTrack does nothing while instance is null.
     */
    public String initSS(Context context, String appId) {
        this.ssContext = context;
        String ssUrl = ssServerUrl();
        TDConfig config = TDConfig.getInstance(context, appId, ssUrl);
        // Debug mode in the app environment switches the SDK to its DEBUG mode; otherwise it runs
        // in NORMAL mode.
        if (DeviceEnvironment.isDebugMode(context)) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
        } else {
            config.setMode(TDConfig.ModeEnum.NORMAL);
        }
        // Sets a fixed GMT+8 default time zone in the config instead of leaving the device's own
        // zone.
        config.setDefaultTimeZone(TimeZone.getTimeZone("GMT+8"));
        instance = ThinkingAnalyticsSDK.sharedInstance(config);
        enableOpenTrack();
        return instance.getDistinctId();
    }

    private String ssServerUrl() {
        if (isNewAddress) {
            return "https://data-new.example";
        } else {
            return "https://data-old.example";

        }
    }

    /**
     * 开启自动跟踪
     */
    public void enableOpenTrack() {
        enableAutoTrack(null);
    }

    /**
     * 开启自动跟踪
     *
     * @param eventTypeList 要自动跟踪的类型的集合，为 null 时使用默认集合
     */
    public void enableAutoTrack(List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList) {
        if (instance != null) {
            // A null list enables the six event types below; a caller-supplied list, even an empty
            // one, is passed through unchanged.
            if (eventTypeList == null) {
                List<ThinkingAnalyticsSDK.AutoTrackEventType> list = new ArrayList<>();
                // 指定开启哪些自动采集，
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);  // $AppInstall（应用安装），
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);    // $AppStart（应用启动），
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);      // $AppEnd（应用退出），
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);   // $AppViewScreen（浏览页面），
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);         // $AppClick（控件点击），
                list.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);    // AppCrash（应用崩溃），

                instance.enableAutoTrack(list);
            } else {
                instance.enableAutoTrack(eventTypeList);
            }
        }
    }

    /**
     * 用户登录
     *
     * @param accountId 用户唯一标识
     */
    public void login(String accountId) {
        if (instance != null)
            instance.login(accountId);
    }

    /**
     * 登出
     */
    public void logout() {
        if (instance != null)
            instance.logout();
    }

    /**
     * 清除公共事件属性
     */
    public void clearEventBasicProperties() {
        if (instance != null) {
            instance.clearSuperProperties();
        }
    }

    /**
     * Sends one "appLovin_sdk_ad_revenue" event. If a put throws, the keys added so far are kept
     * and the event is still tracked: a NaN revenue makes the first put throw, so the event goes
     * out with empty properties.
     */
    @Deprecated
    public void alMaxAdRevenue(double revenue, String countryCode, String networkName, String adUnitId, String adFormat, String placement, String s_ad_create_id, String s_ad_review_id) {
        // 检查 instance 是否已初始化
        if (instance != null) {
            // 创建 JSON 对象以携带相关数据
            JSONObject properties = new JSONObject();
            try {
                // 添加属性到 JSON 对象
                properties.put("revenue", revenue);
                // Android's JSONObject.put removes the key when the value is null, so a null
                // countryCode, networkName, adUnitId, adFormat or placement is simply absent from
                // the event.
                properties.put("countryCode", countryCode);
                properties.put("networkName", networkName);
                properties.put("adUnitId", adUnitId);
                properties.put("adFormat", adFormat);
                properties.put("placement", placement);
                // 处理 s_ad_create_id 和 s_ad_review_id
                if (s_ad_create_id != null) {
                    properties.put("s_ad_create_id", s_ad_create_id);
                } else {
                    properties.put("s_ad_create_id", "null");
                }

                if (s_ad_review_id != null) {
                    properties.put("s_ad_review_id", s_ad_review_id);
                } else {
                    properties.put("s_ad_review_id", "null");
                }
            } catch (JSONException e) {
                // JSON 异常处理
                e.printStackTrace();
            }

            String message = "上报的数据" + String.valueOf(revenue) + "/" + String.valueOf(countryCode) + "/" + String.valueOf(networkName) + "/" + String.valueOf(adUnitId) + "/" + String.valueOf(adFormat) + "/" + String.valueOf(placement);
            // 使用 "appLovin_sdk_ad_revenue" 事件名称将属性发送到跟踪系统
            instance.track("appLovin_sdk_ad_revenue", properties);
        }
    }

    @Override
    public void setSuperProperties(Map<String, Object> properties) {
        if (instance != null) {
            JSONObject propertiesJson = DeviceEnvironment.toJson(properties);
            instance.setSuperProperties(propertiesJson);
        }
    }

    /**
     * 设置公共属性
     *
     * @param properties 公共属性
     */
    public void setEventBasicProperties(Map<String, Object> properties) {
        if (instance != null) {
            JSONObject propertiesJson = DeviceEnvironment.toJson(properties);
            instance.setSuperProperties(propertiesJson);
        }
    }

    /**
     * 删除单个公共属性
     *
     * @param key 属性的键
     */
    public void unsetEventBasicProperties(String key) {
        if (instance != null) {
            instance.unsetSuperProperty(key);
        }
    }

    /**
     * Same as unsetEventBasicProperties, exposed through the mediation interface.
     */
    @Override
    public void unsetSuperProperty(String key) {
        if (instance != null) {
            instance.unsetSuperProperty(key);
        }
    }

    @Override
    public void clearSuperProperties() {
        if (instance != null) {
            instance.clearSuperProperties();
        }
    }
}
