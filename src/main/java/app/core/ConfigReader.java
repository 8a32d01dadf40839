package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取配置的全局入口
 * 从SP或XML中读取
 */
public class ConfigReader {

    //SP存储的不同文件名标签
    public enum StoreType {
        IdfaS,
        GPayOrders,
        LanType,
        AdJuustAtt,
        Urls
    }

    //从不同的存储源读取，枚举类来区分类型
    public enum SourceType {
        //从SharedPreferences读取
        SP,
        //从AndroidManifest.xml读取
        ManifestXML,
        File,
        FileSD
    }

    // ================================================================================ 暴露的方法 ================================================================================

    /**
     * 读取配置
     * @param context 上下文
     * @param storeType SP的类型，参考：StoreType定义
     * @param key 属性名
     * @param sourceType 从什么地方读取，参考：SourceType定义
     * @return 成功返回String，失败或者无数据返回空串
     */
    public static String read(Context context, StoreType storeType, String key, SourceType sourceType){
        // No state is kept; each call uses a fresh instance.
        return new ConfigReader().readValue(context, storeType, key, sourceType);
    }

    /**
     * 写入配置
     * @param context 上下文
     * @param storeType SP的类型，参考：StoreType定义
     * @param key 属性名
     * @param value 内容值
     * @param sourceType 写入到什么地方，参考：SourceType定义，仅SP生效
     */
    public static void write(Context context, StoreType storeType, String key, String value, SourceType sourceType){
        new ConfigReader().writeValue(context, storeType, key, value, sourceType);
    }

    // ================================================================================ 原子读写 ================================================================================

    /**
     * 读取配置————核心方法
     * @param context 上下文
     * @param storeType SP的类型，参考：StoreType定义
     * @param key 属性名
     * @param sourceType 从什么地方读取，参考：SourceType定义
     * @return 成功返回String，失败或者无数据返回空串
     */
    public String readValue(Context context, StoreType storeType, String key, SourceType sourceType){
        String res = "";
        // A null or empty key returns "" before any storage is touched.
        if (key == null){
            return res;
        }
        if (key.equals("")){
            return res;
        }

        //从SP读取
        String resSP = "";
        if(sourceType == SourceType.SP){
            if (storeType == null){
                return res;
            }
            //不同的SP文件名
            String spName = "default";
            // Urls is not listed and falls through to the "default" file. These names must match
            // writeValue so written values read back.
            switch (storeType){
                case IdfaS:
                    spName = "idfas";
                    break;
                case GPayOrders:
                    spName = "gpayorders";
                    break;
                case LanType:
                    spName = "lantype";
                    break;
                case AdJuustAtt:
                    spName = "AdJuustAtt";
                    break;

            }
            // An absent key yields "".
            resSP = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
        }

        //从AndroidManifest.xml读取
        String resXML = "";
        if (sourceType == SourceType.ManifestXML){
            try {
                String packageName = context.getPackageName();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Reads application meta-data from the manifest; a key missing there, or no
                // meta-data at all, gives "".
                resXML = info.metaData == null ? "" : info.metaData.getString(key, "");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        //整合结果
        res = resSP;
        if (sourceType == SourceType.ManifestXML){
            res = resXML;
        }
        return res;
    }

    /**
     * 写入配置————核心方法
     * @param context 上下文
     * @param storeType SP的类型，参考：StoreType定义
     * @param key 属性名
     * @param value 内容值
     * @param sourceType 写入到什么地方，参考：SourceType定义，仅SP生效
     */
    public void writeValue(Context context, StoreType storeType, String key, String value, SourceType sourceType){
        //SP写入
        if(sourceType == SourceType.SP){
            // Non-SP source types are ignored and nothing is written.
            if (storeType == null | key == null){
                return;
            }
            if (key.equals("")){
                return;
            }
            // A null value is stored as "".
            if (value == null){
                value = "";
            }
            //不同的SP文件名
            String spName = "default";
            switch (storeType){
                case IdfaS:
                    spName = "idfas";
                    break;
                case GPayOrders:
                    spName = "gpayorders";
                    break;
                case LanType:
                    spName = "lantype";
                    break;
                case AdJuustAtt:
                    spName = "AdJuustAtt";
                    break;
            }
            SharedPreferences.Editor et = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
            et.putString(key, value);
            // apply is asynchronous; a read right after it sees the new value in this process.
            et.apply();
        }
    }

}
