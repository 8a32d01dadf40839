package shorts;

public final class ShortValue {
    private ShortValue() {
    }

    /**
     * The short itself: ShortPacking's extracted halves pass through unchanged.
     */
    public static short of(short value) {
        return value;
    }
}
