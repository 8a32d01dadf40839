/*
 * Posts media source, campaign, way numbers, plan, country and install details to
 * ApiUrls.INFO_PATH and passes the reply to an InfoCallback. fetch gathers its parameters at call
 * time from this object's public fields and from static state in App, UnityPlayerActivity,
 * UserGroupHelper and the analytics data manager. It then queues the send on TaskExecutor and
 * returns. A reply with code 0 calls onSuccess and any other code calls onFailure.
 */
package ads.config;

import android.content.Context;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.unity3d.player.App;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.TaskExecutor;
import network.ApiUrls;
import network.HttpCallback;
import network.HttpClient;
import network.HttpRequest;
import usergroup.UserGroupHelper;

public class InfoModel
{

    private final String logTag = "GetInfoModel";
    public String userWayNum = "";
    public String sdkWayNum = "";
    public String aqWayNum = "";
    public String planId = "";
    public String optMode = "normal";
    /**
     * country, adWayNum and installInfo start as null and go into the map as null values unless
     * the caller sets them first.
     */
    public String country;
    public String adWayNum;
    public String installInfo;
    public String extraTag = "";
    public String extraInfo = "";
    private InfoCallback callback = null;

    public void fetch(Context context, final InfoCallback callback)
    {
        this.callback = callback;
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setProtocol("Plan_1");
        String url = ApiUrls.SCHEME + ApiUrls.HOST + ApiUrls.INFO_PATH;
        httpRequest.setUrl(url);
        httpRequest.setMethod("POST");
        Map<String, Object> params = new HashMap<>();
        params.put("media_source", App.mediaSoure);
        params.put("campaign", App.campaign);
        params.put("userwaynum", userWayNum);
        params.put("sdkwaynum", sdkWayNum);
        params.put("aqwaynum", aqWayNum);
        params.put("planId", planId);
        params.put("opt", optMode);
        // This request sends API version "v35", whereas ConfigModel sends "v1".
        params.put("api_version", "v35");
        params.put("country", country);

        params.put("bundleId", "com.example.cardgame");
        // thinkuid is the analytics library's distinct ID for this user, read when fetch runs.
        params.put("thinkuid", GlDataManager.thinking.distinctId());
        params.put("adwaynum", adWayNum);
        params.put("install", installInfo);

        // Sent as the string "1" or "0", not as a boolean.
        params.put("is_new_user", UnityPlayerActivity.sIsFirstInstall ? "1" : "0");

        {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("isUserGroupAByBusiness:");
            sb2.append(UserGroupHelper.isUserGroupAByBusiness());
            // layerType is added only for this user group; for other users the key is left out
            // entirely rather than sent empty.
            if (UserGroupHelper.isUserGroupAByBusiness()) {
                params.put("layerType", "p5");

            }

        }

        httpRequest.setParams(params);
        // The callback field is read when the response arrives.
        httpRequest.setCallback(new HttpCallback()
        {
            @Override
            public void onResponse(HttpCallback.Response httpResponse)
            {
                // Code 0 means success, and the data object goes to the callback in either case.
                if (httpResponse.getCode() == 0) {
                    InfoModel.this.callback.onSuccess(httpResponse.getData());
                }
                else {
                    InfoModel.this.callback.onFailure(httpResponse.getData());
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

    public interface InfoCallback
    {
        /**
         * failure.
         *
         * @param errorJson error Json
         */
        void onFailure(JSONObject errorJson);

        /**
         * success.
         *
         * @param result result
         */
        void onSuccess(JSONObject result);
    }


}
