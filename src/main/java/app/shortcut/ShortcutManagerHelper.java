/*
 * Manages the app's two dynamic launcher shortcuts, a feedback one and a keep-playing one, and
 * handles their launches. refreshShortcuts reads a stored switch and, on a background task, either
 * publishes both shortcuts or removes them. Each shortcut's id and the short_cut_action extra on
 * its intent share the same value. handleShortcutIntent routes on that extra, opening the feedback
 * screen or just recording the choice, and reports it as an s_short_cut_upload event.
 */
package app.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.safedk.android.utils.Logger;
import com.unity3d.player.App;
import com.unity3d.player.JfeedbackActivity;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;

import app.core.EventParams;
import app.core.PrefsStore;
import app.core.TaskExecutor;

public class ShortcutManagerHelper {

    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * getInstance below.
     */
    private static volatile ShortcutManagerHelper instance;

    private ShortcutManagerHelper() {} // 私有构造函数

    public static ShortcutManagerHelper getInstance() {
        if (instance == null) {
            synchronized (ShortcutManagerHelper.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new ShortcutManagerHelper();
                }
            }
        }
        return instance;
    }

    public void handleShortcutIntent(Activity activity, Intent intent) {
        // Any exception, including one from a null intent, is swallowed, so a bad launch never
        // crashes the activity; an absent or unknown action does nothing.
        try {
            // 获取快捷方式action
            String action = intent.getStringExtra("short_cut_action");

            if ("short_cut_feedback".equals(action)) {
                // 跳转到反馈页面
                Intent feedbackIntent = new Intent(activity, JfeedbackActivity.class);
                feedbackIntent.putExtra("type", "feedbook");
                feedbackIntent.putExtra("channel", 1);
                // The jump report is sent only after the launch returns without throwing; if
                // starting the activity fails, the catch skips the event.
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, feedbackIntent);
                // 上报桌面快捷方式使用状态
                reportShortcutUsage("jump");

            } else if ("short_cut_persuade".equals(action)) {
                //继续play回到游戏
                reportShortcutUsage("stay");
            }

        } catch (Exception e) {}
    }

    /**
     * 上报桌面快捷方式使用状态
     * name：s_short_cut_upload
     * key：action_type
     * 字段含义：
     * 停留按钮点击：stay
     * 跳转按钮点击：jump
     */
    private void reportShortcutUsage(String actionType) {
        // Builds a single action_type property and sends it through the GlDataManager.thinking
        // tracker; no other fields are added.
        EventParams properties = new EventParams();
        properties.put("action_type", actionType);
        GlDataManager.thinking.eventTracking("s_short_cut_upload", properties.build());
    }

    /**
     * 刷新快捷方式
     */
    public void refreshShortcuts() {
        // The switch defaults to true, so shortcuts are published until the stored value is
        // explicitly false.
        boolean isOpen = PrefsStore.getInstance().getMmkv().getBoolean("is_open_shortcuts", true);
        if (isOpen) {
            publishDynamicShortcuts();
        } else {
            clearDynamicShortcuts();
        }
    }


    /**
     * 发布两个快捷方式
     */
    private void publishDynamicShortcuts() {

        // Dynamic shortcuts need API 25 (N_MR1); on older versions both publish and clear do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Context context = App.mAppContext;
                        // Labels and icons come from app resources through the application
                        // context, not from any activity.
                        String feedbackText = context.getString(R.string.shortcut_feedback);
                        String continueText = context.getString(R.string.shortcut_keep_playing);
                        // 创建反馈快捷方式
                        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                        // Shortcut intents must carry an action, hence ACTION_VIEW; the extra
                        // tells the launched activity which shortcut was used.
                        Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, null, context, UnityPlayerActivity.class);
                        feedbackIntent.putExtra("short_cut_action", "short_cut_feedback");
                        ShortcutInfo feedbackShortcut = new ShortcutInfo.Builder(context, "short_cut_feedback")
                                .setShortLabel(feedbackText)
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_feedback))
                                .setIntent(feedbackIntent)
                                .build();

                        // 创建 继续play 快捷方式
                        Intent playIntent = new Intent(Intent.ACTION_VIEW, null, context, UnityPlayerActivity.class);
                        playIntent.putExtra("short_cut_action", "short_cut_persuade");
                        ShortcutInfo playShortcut = new ShortcutInfo.Builder(context, "short_cut_persuade")
                                .setShortLabel(continueText)
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_keep_playing))
                                .setIntent(playIntent)
                                .build();
                        //设置快捷方式
                        if (shortcutManager != null) {
                            // setDynamicShortcuts replaces the whole dynamic set, so repeated
                            // refreshes never pile up duplicates.
                            shortcutManager.setDynamicShortcuts(ListUtils.listOf(feedbackShortcut, playShortcut));
                        }

                    } catch (Exception e) {
                        // 捕获异常，防止因 Context 未初始化或 Service 获取失败导致崩溃
                    }
                }
            });
        }
    }


    /**
     * 清除Shortcuts
     */
    private void clearDynamicShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = App.mAppContext;
                        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                        if (shortcutManager != null) {
                            // 传入空列表表示移除
                            shortcutManager.setDynamicShortcuts(Collections.emptyList());
                        }
                    } catch (Exception e) {
                        // 捕获异常，防止因 Context 未初始化或 Service 获取失败导致崩溃
                    }
                }
            });
        }
    }

    /**
     * Logs a debug line, then starts the activity only when the intent is non-null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
