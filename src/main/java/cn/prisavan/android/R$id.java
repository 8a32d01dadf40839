/*
 * Integer resource ids for view tags, one per tag kind.
 */
package cn.prisavan.android;

public final class R$id {

    /**
     * These five are assigned in the static block, so they aren't compile-time constants and
     * callers read them at run time. thinking_analytics_tag_view_value is initialized inline, so
     * it is inlined where used.
     */
    public static final int thinking_analytics_tag_view_fragment_name, thinking_analytics_tag_view_id, thinking_analytics_tag_view_ignored, thinking_analytics_tag_view_onclick_timestamp, thinking_analytics_tag_view_properties;

    public static final int thinking_analytics_tag_view_value = 0x7f0a027f;

    static {
        thinking_analytics_tag_view_fragment_name = 0x7f0a027a;
        thinking_analytics_tag_view_id = 0x7f0a027b;
        thinking_analytics_tag_view_ignored = 0x7f0a027c;
        thinking_analytics_tag_view_onclick_timestamp = 0x7f0a027d;
        thinking_analytics_tag_view_properties = 0x7f0a027e;
    }

    private R$id() {
    }
}
