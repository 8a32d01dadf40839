/*
 * Runs one of two review paths, chosen by ReviewType: the Play in-app review flow or a jump to the
 * app's Play Store listing. For each request it tracks an "s_app_review_action" event with the
 * path type. When the outcome is known it tracks "s_app_review_end" with a status of success, fail
 * or error, and reports a status code and message to the ReviewStatusListener. The in-app path is
 * asynchronous, so its listener calls and end events come after requestReview has returned; the
 * store path finishes synchronously.
 */
package com.zaldetec.juggle.social.appreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DeviceEnvironment;

public class AppReviewHelper {
    /**
     * reviewType and reviewStatusListener must be non-null; a null reviewType throws from equals
     * before anything is tracked.
     */
    public void requestReview(final Activity activity, final ReviewType reviewType, Boolean isTest, final ReviewStatusListener reviewStatusListener) {
        if (reviewType.equals(ReviewType.In_Review)) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("s_app_review_type", "in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GlDataManager.thinking.eventTracking("s_app_review_action", properties);

            try {
                ReviewManager manager;
                // The fake manager is used only when both conditions hold. Because &&
                // short-circuits, a null isTest is unboxed only in debug mode, where the
                // NullPointerException lands in the catch below and is reported as "Error".
                if (DeviceEnvironment.isDebugMode(activity) && isTest) {
                    //在调试环境下使用FakeManager，模拟评价弹窗的交互。
                    manager = new FakeReviewManager(activity);
                } else {
                    manager = ReviewManagerFactory.create(activity);
                }
                ReviewManager finalManager = manager;
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // This callback runs later on completion, outside the surrounding try, so an
                // exception thrown inside it is not turned into an "Error" status.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = finalManager.launchReviewFlow(activity, reviewInfo);
                        // flowTask is not checked, so the listener call and the "success" event also
                        // follow a failed launchReviewFlow.
                        flow.addOnCompleteListener(flowTask -> {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not.
                            reviewStatusListener.onStatus("InReviewEnd", "应用内评价流程结束，无法获取用户是否评价的结果，正常现象。");
                            JSONObject endProperties = new JSONObject();
                            try {
                                endProperties.put("s_app_review_status", "success");
                                endProperties.put("s_app_review_type", "in");
                                GlDataManager.thinking.eventTracking("s_app_review_end", endProperties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        reviewStatusListener.onStatus("InReviewFail", "应用内评价流程无法进行，可能已被限制Api拉起，此时可主动调用OpenStore_Review选项跳转商店详情页评价。");
                        JSONObject failProperties = new JSONObject();
                        try {
                            failProperties.put("s_app_review_status", "fail");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The message is added only when an exception exists; a null message makes
                        // put drop the key, and any failure here is ignored so the fail event is
                        // still sent.
                        if (task.getException() != null) {
                            try {
                                failProperties.put("s_msg", task.getException().getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            failProperties.put("s_app_review_type", "in");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GlDataManager.thinking.eventTracking("s_app_review_end", failProperties);
                    }
                });
            } catch (Exception e) {
                // Reached only for synchronous failures: choosing or creating the manager, the
                // isTest unboxing, or starting requestReviewFlow.
                reviewStatusListener.onStatus("Error", e.toString());
                JSONObject errorProperties = new JSONObject();
                try {
                    errorProperties.put("s_app_review_status", "error");
                    errorProperties.put("s_msg", e.toString());
                    errorProperties.put("s_app_review_type", "in");
                    GlDataManager.thinking.eventTracking("s_app_review_end", errorProperties);
                } catch (JSONException jsonException) {
                }
            }


        } else if (reviewType.equals(ReviewType.OpenStore_Review)) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("s_app_review_type", "openstore");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GlDataManager.thinking.eventTracking("s_app_review_action", properties);

            try {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the Play Store package means a device without that app
                // throws ActivityNotFoundException, which the catch reports as "OpenStore_Fail".
                goToMarket.setPackage("com.android.vending");
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, goToMarket);
                // Success is reported as soon as startActivity returns, not when the user reviews;
                // nothing is called back on return to the app.
                reviewStatusListener.onStatus("OpenStore_Success", "跳转商店详情页成功，离开游戏，返回游戏时无回调");

                JSONObject endProperties = new JSONObject();
                endProperties.put("s_app_review_status", "success");
                endProperties.put("s_app_review_type", "openstore");
                GlDataManager.thinking.eventTracking("s_app_review_end", endProperties);
            } catch (Exception e) {
                reviewStatusListener.onStatus("OpenStore_Fail", e.toString());
                JSONObject errorProperties = new JSONObject();
                try {
                    errorProperties.put("s_app_review_status", "error");
                    errorProperties.put("s_msg", e.toString());
                    errorProperties.put("s_app_review_type", "openstore");
                    GlDataManager.thinking.eventTracking("s_app_review_end", errorProperties);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs a fixed line through Logger.d, then starts the activity; a null intent returns silently
     * without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
