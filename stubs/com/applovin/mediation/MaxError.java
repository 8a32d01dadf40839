// Stand-in for AppLovin MAX's MaxError: code and message of a failed load or show.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;
    private final long requestLatencyMillis;

    public MaxError(int code, String message, long requestLatencyMillis) {
        this.code = code;
        this.message = message;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    /**
     * Carries only the latency here; MAX's waterfall also lists its network responses.
     */
    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo(requestLatencyMillis);
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
