/*
 * Holds the integer resource id for the app_name string.
 */
package cn.prisavan.android;

public final class R$string {

    public static final int app_name = 0x7f120024;

    private R$string() {
    }
}
