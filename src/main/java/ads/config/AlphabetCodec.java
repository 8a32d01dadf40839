/*
 * Converts between plain strings and Base64 text whose characters are swapped through a fixed
 * table. decodeAlphabetBase64 undoes the swap, then Base64-decodes. encodeParamsBase64 serializes
 * a parameter map to JSON, Base64-encodes it, then applies the swap.
 */
package ads.config;

import android.util.Base64;

import java.util.Map;

import app.core.DeviceEnvironment;

public abstract class AlphabetCodec {
    public static String decodeAlphabetBase64(byte[] orgStr) {
        String keyCode = "C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo";
        byte[] keyArr = keyCode.getBytes();
        for (int i = 0; i < orgStr.length; i++) {
            // Each byte becomes the table character at the mirrored position (64 minus its own),
            // the same step encoding uses; the caller's array is overwritten in place.
            orgStr[i] = keyArr[64 - keyCode.indexOf(orgStr[i])];
        }
        //Base64 编码解码
        byte[] decoded = Base64.decode(new String(orgStr), Base64.NO_WRAP);
        return new String(decoded);
    }

    /*参数加密和base64*/
    public static String encodeParamsBase64(Map tmpParam) {
        //将请求参数转换为字符串
        String paramStr = DeviceEnvironment.toJson(tmpParam).toString();
        System.out.println("codeStr: " + paramStr);
        //Base64 编码加密
        byte[] codeParamStr = Base64.encode(paramStr.getBytes(), Base64.NO_WRAP);
        //Base64字典替换
        String keyCode = "C1eWgtN/ZOJ=qw2TXyhxjV+0SlUL35R6ri9G4uamPfQpK78AdHbBczFnYEskMDIvo";
        byte[] keyArr = keyCode.getBytes();
        for (int i = 0; i < codeParamStr.length; i++) {
            codeParamStr[i] = keyArr[64 - keyCode.indexOf(codeParamStr[i])];
        }

        return new String(codeParamStr);
    }
}
