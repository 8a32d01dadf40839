/*
 * Builds a white horizontal row in code: a 50 dp square image, then a column with a black title
 * above a dark gray subtitle. setBannerModel fills the views and keeps the model that the click
 * listener reads. removeFromParent detaches the view so it can be placed again.
 */
package com.unity3d.player.selfbanner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.banner2.BannerModel;

/**
 * The house banner: the promoted app's image, title and subtitle in one row; a click opens that
 * app's store page.
 */
public class SelfBannerView extends LinearLayout {
    private final Activity activity;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subTitleView;
    /**
     * Null until setBannerModel runs, so a click before then does nothing.
     */
    private BannerModel model;

    public SelfBannerView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(activity);
        addView(imageView, new LayoutParams(dp(50), dp(50)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        subTitleView = new TextView(activity);
        subTitleView.setTextColor(Color.DKGRAY);
        texts.addView(titleView);
        texts.addView(subTitleView);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (model != null) {
                model.openStore(this.activity);
            }
        });
    }

    public void setBannerModel(BannerModel model) {
        // The model must not be null, because its fields are read right after it is stored.
        this.model = model;
        imageView.setImageResource(model.resId);
        titleView.setText(model.title);
        subTitleView.setText(model.subTitle);
    }

    /** Takes the view off its parent, so it can be added to a screen again or dropped. */
    public void removeFromParent() {
        // The instanceof check also rejects a null parent, so calling this on a detached view does
        // nothing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int dp(int value) {
        // The cast truncates: 50 dp at density 2.625 is 131.25, which gives 131 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
