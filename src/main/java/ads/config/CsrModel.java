/*
 * Posts bundle_id, group, dispose_id and count to the host's /scheme2 path and passes the reply to
 * a CsrCallback. Callers set the public fields and then call fetch. fetch copies the four sent
 * values into the request, records the host in the static lastHost, and queues the send on
 * TaskExecutor. A reply with code 0 calls onSuccess and any other code calls onFailure, each with
 * the reply's data object.
 */
package ads.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.TaskExecutor;
import network.ApiUrls;
import network.HttpCallback;
import network.HttpClient;
import network.HttpRequest;

public class CsrModel
{

    /**
     * Shared by all instances, this holds ApiUrls.HOST as of the most recent fetch. It is set
     * before sending, so it changes even if that request then fails, and it stays empty until the
     * first fetch.
     */
    public static String lastHost = "";
    private final String logTag = "GetCSRModel";
    public String userWayNum = "";
    public String sdkWayNum = "";
    public String optMode = "normal";
    public String planId = "";
    public String bundleId = "";
    public String group = "";
    public String disposeId = "";
    /**
     * Sent as "count"; it is 10 unless the caller changes it, and it goes into the map as an
     * Integer, not a string.
     */
    public int count = 10;
    public String extraTag = "";
    public String extraInfo = "";
    private CsrCallback callback = null;

    public void fetch(Context context, final CsrCallback callback)
    {
        this.callback = callback;
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setProtocol("PROTO_JSON");
        String url = ApiUrls.SCHEME + ApiUrls.HOST + "/scheme2";

        httpRequest.setUrl(url);
        lastHost = ApiUrls.HOST;
        httpRequest.setMethod("POST");
        Map<String, Object> params = new HashMap<>();

        // The field values are read at this point, so changes made after fetch returns do not
        // affect the request already built.
        try {

            params.put("bundle_id", bundleId);
            params.put("group", this.group);
            params.put("dispose_id", disposeId);
            params.put("count", this.count);
        }
        catch (Exception ex) {
        }

        // Uses setJsonParams where ConfigModel and InfoModel use setParams, together with the
        // PROTO_JSON protocol set above.
        httpRequest.setJsonParams(params);

        // The callback field is read when the response arrives.
        httpRequest.setCallback(new HttpCallback()
        {
            @Override
            public void onResponse(HttpCallback.Response httpResponse)
            {
                // Code 0 goes to onSuccess and any other code goes to onFailure, with the reply's
                // data object passed either way.
                if (httpResponse.getCode() == 0) {
                    CsrModel.this.callback.onSuccess(httpResponse.getData());
                }
                else {
                    CsrModel.this.callback.onFailure(httpResponse.getData());
                }
            }
        });

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                HttpClient httpClient = new HttpClient();
                httpClient.send(httpRequest);
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public interface CsrCallback
    {
        /**
         * success.
         *
         * @param result result
         */
        void onSuccess(JSONObject result);

        /**
         * failure.
         *
         * @param errorJson error Json
         */
        void onFailure(JSONObject errorJson);
    }
}
