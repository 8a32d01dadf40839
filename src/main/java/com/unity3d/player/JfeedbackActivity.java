package com.unity3d.player;

import org.cocos2dx.javascript.h5.HsWebActivity;

/**
 * The feedback, contact, privacy and terms pages (extra type = feedbook, contactUs1, privacy, terms; channel 1 when
 * opened from the launcher shortcut).
 */
public class JfeedbackActivity extends HsWebActivity {
    @Override
    protected String pageUrl() {
        return pageServer().buildUpon().appendPath(getIntent().getStringExtra("type"))
                .appendQueryParameter("channel", String.valueOf(getIntent().getIntExtra("channel", 0))).build().toString();
    }
}
