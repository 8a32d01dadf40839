package testsupport;

import android.app.Activity;

import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;
import com.zaldetec.juggle.datareport.thinkingdata.WThinkingDataAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/** The tests' ways round the app's process-wide singletons, which keep their state for the life of the process. */
public final class Singletons {
    private Singletons() {}

    /** A new instance through the private constructor, held by nothing else. */
    public static <T> T fresh(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** A new instance that also takes the place of the one the class's holder hands out. */
    public static <T> T renew(Class<T> type) throws Exception {
        T fresh = fresh(type);
        for (Class<?> holder : type.getDeclaredClasses()) {
            for (Field field : holder.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, fresh);
                }
            }
        }
        return fresh;
    }

    /**
     * Routes ThinkingData events to the stand-in without starting the other platforms (their start
     * also starts the HS tracker's endless frame loop on the main looper).
     */
    public static ThinkingAnalyticsSDK startThinking(Activity activity, String appId) throws Exception {
        WThinkingDataAdapter.getInstance().initSS(activity.getApplication(), appId);
        Field thinking = ADataSDKContext.class.getDeclaredField("thinkingObjet");
        thinking.setAccessible(true);
        thinking.set(ADataSDKContext.getInstance(), WThinkingDataAdapter.getInstance());
        ThinkingAnalyticsSDK td = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(activity, appId, null));
        td.events.clear();
        return td;
    }
}
