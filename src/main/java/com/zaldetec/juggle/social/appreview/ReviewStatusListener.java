/*
 * Callback through which AppReviewHelper reports each review step's status code and message.
 */
package com.zaldetec.juggle.social.appreview;

public interface ReviewStatusListener {

    void onStatus(String status, String message);
}
