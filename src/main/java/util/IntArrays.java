/*
 * Supplies an int array created by RewardLoadCallback.newIntArray with argument 3.
 */
package util;

public abstract class IntArrays {
    public static int[] createIntArray() {
        return RewardLoadCallback.newIntArray(3);
    }
}
