/*
 * Builds the request body in one of two wire formats, opens an HttpURLConnection, reads the reply
 * and turns every outcome into one Response for the request's callback. The codec-based Plan_1
 * format and the JSON format differ in body, content type and how the reply is decoded. A failure
 * at any step ends in the same kind of failure object.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import ads.config.AlphabetCodec;
import app.core.DeviceEnvironment;

/**
 * Sends an HttpRequest over HttpURLConnection and blocks until the reply is in; call it off the main
 * thread. The request's callback gets exactly one Response.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;

    public void send(HttpRequest request) {
        HttpCallback.Response response;
        HttpURLConnection connection = null;
        try {
            // Any protocol other than Plan_1, including null, is sent as JSON.
            boolean plan1 = HttpRequest.PROTOCOL_PLAN_1.equals(request.protocol);
            byte[] body;
            if (plan1) {
                body = ("data=" + URLEncoder.encode(AlphabetCodec.encodeParamsBase64(request.params), "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                // jsonParams wins when set; otherwise the form params are sent as JSON.
                body = DeviceEnvironment.toJson(request.jsonParams != null ? request.jsonParams : request.params)
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("Content-Type", plan1 ? "application/x-www-form-urlencoded" : "application/json; charset=utf-8");
            // For GET the body is built but never written.
            if (!"GET".equals(request.method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 status skips the body: for 404 the callback gets code 404 and data
                // {code: 404, msg: "http 404"}.
                response = failure(status, "http " + status);
            } else {
                byte[] reply = readAll(connection.getInputStream());
                String text = plan1 ? AlphabetCodec.decodeAlphabetBase64(reply) : new String(reply, StandardCharsets.UTF_8);
                JSONObject data = new JSONObject(text);
                // A reply with no "code" field counts as success through optInt's default of 0.
                response = new HttpCallback.Response(data.optInt("code", 0), data);
            }
        } catch (Exception e) {
            // Every exception maps to code -1 with the exception text as msg, including a bad URL,
            // a timeout or a reply that is not a JSON object.
            response = failure(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after the connection is closed and outside the try, so an exception it
        // throws reaches the caller of send.
        if (request.callback != null) {
            request.callback.onResponse(response);
        }
    }

    private static HttpCallback.Response failure(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("msg", msg);
        } catch (Exception ignored) {
        }
        return new HttpCallback.Response(code, data);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
