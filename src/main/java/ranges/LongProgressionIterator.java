package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

/**
 * An iterator over a progression of values of type `Long`.
 * @property step the number by which the value is incremented on each step.
 */
public final class LongProgressionIterator extends LongIterator {
    private final long step;
    private boolean hasNext;
    private final long finalElement;
    private long next;

    /**
     * Creates a LongProgressionIterator for the range [first],[lastInclusive] stepping by [step].
     * If the step is positive then the range is increasing or empty, if the step is negative
     * then the range is decreasing or empty.
     *
     * @param first         the first element of the progression
     * @param lastInclusive the last element of the progression. Returned by the iterator, as long as [hasNext] returns `true`.
     * @param step          the number by which the value is incremented on each step.
     */
    public LongProgressionIterator(long first, long lastInclusive, long step) {
        this.step = step;
        this.finalElement = lastInclusive;
        boolean hasNext = true;
        // A step of zero falls into the decreasing test, so equal bounds still give one element.
        if (step <= 0 ? first < lastInclusive : first > lastInclusive) {
            hasNext = false;
        }
        this.hasNext = hasNext;
        // An empty progression parks next on lastInclusive, so the first nextLong reaches the
        // throwing branch.
        this.next = !hasNext ? lastInclusive : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Only the final element clears hasNext; a second call after it throws.
        if (value != this.finalElement) {
            this.next = step + value;
        } else {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        }
        return value;
    }
}
