/*
 * Builds random strings from 62 letters and digits, each character drawn from one shared
 * SecureRandom; for example, length 8 has 62^8 outcomes. Length zero gives an empty string, and a
 * negative length throws.
 */
package cn.prisavan.android.utils;

import java.security.SecureRandom;

public final class RandomUtils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * A new random string of the given length, of letters and digits.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
