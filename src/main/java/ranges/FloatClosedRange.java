/*
 * Holds a closed float interval and answers containment and ordering questions by unboxing
 * Comparable arguments through Number.floatValue and comparing primitives. Emptiness means start
 * is not at most endInclusive, so equality and hashing treat every empty range alike.
 */
package ranges;

/**
 * A range of values of type `Float`.
 */
final class FloatClosedRange implements ComparableRange {
    private final float start;
    private final float endInclusive;

    public FloatClosedRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public boolean lessThanOrEquals(Comparable first, Comparable second) {
        return lessThanOrEqualsFloat(((Number) first).floatValue(), ((Number) second).floatValue());
    }

    public boolean containsFloat(float value) {
        return value >= this.start && value <= this.endInclusive;
    }

    @Override
    public Float getEndInclusive() {
        return Float.valueOf(this.endInclusive);
    }

    @Override
    public boolean contains(Comparable value) {
        // A value that is not a Number throws ClassCastException; an Integer 3 becomes 3.0f before
        // the bound check.
        return containsFloat(((Number) value).floatValue());
    }

    @Override
    public Float getStart() {
        return Float.valueOf(this.start);
    }

    public boolean lessThanOrEqualsFloat(float x, float y) {
        return x <= y;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FloatClosedRange) {
            // Two empty ranges are equal whatever their bounds, so 5..1 equals 9..2; bounds are
            // compared only when at least one side is non-empty.
            if (!isEmpty() || !((FloatClosedRange) o).isEmpty()) {
                FloatClosedRange floatRange = (FloatClosedRange) o;
                if (this.start != floatRange.start || this.endInclusive != floatRange.endInclusive) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashing consistent with equals.
        return isEmpty() ? -1 : (Float.floatToIntBits(this.start) * 31) + Float.floatToIntBits(this.endInclusive);
    }

    @Override
    public boolean isEmpty() {
        // The negation makes a NaN bound, which fails every comparison, count as empty.
        return !(this.start <= this.endInclusive);
    }

    @Override
    public String toString() {
        return this.start + ".." + this.endInclusive;
    }

}
