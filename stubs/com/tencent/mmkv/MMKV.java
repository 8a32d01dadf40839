// Stand-in for Tencent's MMKV key-value store, whose native library can't load on a JVM: each MMKV id is
// kept in the app's SharedPreferences file "mmkv.<id>", so values outlive the instance that wrote them.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static final String EXPIRY_SUFFIX = ".expiresAt";
    private static Context appContext;
    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, 1);
    }

    /**
     * The mode argument is ignored here. In MMKV it chooses single-process access (1, which
     * mmkvWithID(String) passes) or multi-process access.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize() must be called first");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv." + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return store.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return store.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, double value) {
        return store.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public String decodeString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /**
     * A value stored with an expiry reads as defaultValue once its seconds have passed.
     */
    public float getFloat(String key, float defaultValue) {
        long expiresAt = store.getLong(key + EXPIRY_SUFFIX, 0);
        if (expiresAt != 0 && System.currentTimeMillis() >= expiresAt) {
            return defaultValue;
        }
        return store.getFloat(key, defaultValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    public MMKV putInt(String key, int value) {
        encode(key, value);
        return this;
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    /**
     * The expiry is kept as a second entry under the key plus ".expiresAt", holding the epoch
     * millisecond at which it lapses. A duration of 0 sets that to now, so getFloat returns
     * defaultValue at once, whereas MMKV treats 0 as never expiring.
     */
    public MMKV putFloat(String key, float value, int expireDurationInSecond) {
        store.edit().putFloat(key, value)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + expireDurationInSecond * 1000L).commit();
        return this;
    }

    public void removeValueForKey(String key) {
        store.edit().remove(key).remove(key + EXPIRY_SUFFIX).commit();
    }
}
