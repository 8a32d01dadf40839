package network;

import org.json.JSONObject;

/**
 * Receives the result of HttpClient.send on the sending thread.
 */
public interface HttpCallback {
    void onResponse(Response response);

    /**
     * code 0 is success (the server's own "code"); otherwise the server's code, the HTTP status, or -1
     * when nothing came back. data is the whole reply object, or {code, msg} on a failure.
     */
    class Response {
        private final int code;
        private final JSONObject data;

        public Response(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
