/*
 * Sends a POST to the host's /cardopen/date path with only api_version "v1" as its parameter, and
 * passes the reply to a ConfigCallback. fetch stores the callback in a field, builds the
 * HttpRequest on the calling thread, and hands the send to TaskExecutor, so fetch returns before
 * any reply arrives. A response code of 0 goes to onSuccess and any other code goes to onFailure,
 * and both receive the response's data object.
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

public class ConfigModel
{

    private final String logTag = "GetConfigModel";
    private ConfigCallback callback = null;

    public void fetch(Context context, final ConfigCallback callback)
    {
        // A second fetch before the first reply replaces this field, so both replies then reach
        // the newer callback.
        this.callback = callback;
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setProtocol("Plan_1");
        String url = ApiUrls.SCHEME + ApiUrls.HOST + "/cardopen/date";
        httpRequest.setUrl(url);
        httpRequest.setMethod("POST");
        Map<String, Object> params = new HashMap<>();
        params.put("api_version", "v1");
        httpRequest.setParams(params);
        // The callback field is read when the response arrives.
        httpRequest.setCallback(new HttpCallback()
        {
            @Override
            public void onResponse(HttpCallback.Response httpResponse)
            {
                // Only code 0 counts as success, and the data object is passed on in either case
                // so a failure can still carry details.
                if (httpResponse.getCode() == 0) {
                    ConfigModel.this.callback.onSuccess(httpResponse.getData());
                }
                else {
                    ConfigModel.this.callback.onFailure(httpResponse.getData());
                }
            }
        });

        // The network call runs inside this task rather than in fetch itself, which keeps the send
        // off the caller's thread.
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

    public interface ConfigCallback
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
