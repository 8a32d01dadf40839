package webview;

import android.view.KeyEvent;
import android.view.View;

/**
 * WebPage接口定义了网页的基本生命周期和行为
 */
public interface WebPage {

    /**
     * 启动网页活动。
     *
     * 此方法通常用于启动网页活动，例如加载网页内容。
     *
     */
    void start();

    /**
     * 处理网页中触发的事件。
     *
     * @param event 事件
     */
    void onEvent(String event);

    /**
     * 获取网页中指定参数的值。
     *
     * @param key 参数名
     */
    String getParam(String key);

    /**
     * 处理网页中的按键事件。
     *
     * @param keyCode 按键编码，表示按下或释放的按键。
     * @param event 键盘事件对象，包含按键事件的详细信息。
     * @return 如果事件已处理，则返回 {@code true}；否则返回 {@code false}。
     */
    boolean onKey(int keyCode, KeyEvent event);

    /**
     * 获取网页的根视图。
     *
     * @return 网页的根视图。
     */
    View getRootView();

    /**
     * 清除网页相关信息。
     *
     * 此方法用于清除网页相关信息，例如取消计时器、清除引用等操作。
     *
     */
    void onDestroy();
}
