/*
 * Returns a new zero-filled int array of the given length.
 */
package util;

public final class RewardLoadCallback {
    private RewardLoadCallback() {
    }

    public static int[] newIntArray(int length) {
        return new int[length];
    }
}
