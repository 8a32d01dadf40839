package network;

import android.content.Context;

import java.util.Map;

/**
 * One request to the config server. Protocol "Plan_1" sends the form parameters through
 * ads.config.AlphabetCodec and decodes the reply with it; "PROTO_JSON" sends the JSON parameters and
 * reads a JSON reply.
 */
public class HttpRequest {
    static final String PROTOCOL_PLAN_1 = "Plan_1";
    static final String PROTOCOL_JSON = "PROTO_JSON";

    final Context context;
    String protocol = PROTOCOL_JSON;
    String url;
    String method = "POST";
    Map<String, Object> params;
    Map<String, Object> jsonParams;
    HttpCallback callback;

    public HttpRequest(Context context) {
        this.context = context;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setJsonParams(Map<String, Object> jsonParams) {
        this.jsonParams = jsonParams;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }
}
