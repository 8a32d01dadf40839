package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private boolean hasNext;
    private final int finalElement;
    private int next;

    /**
     * Creates an IntProgressionIterator for the range [first],[lastInclusive] stepping by [step].
     * If the step is positive then the range is increasing or empty, if the step is negative
     * then the range is decreasing or empty.
     *
     * @param first         the first element of the progression
     * @param lastInclusive the last element of the progression. Returned by the iterator, as long as [hasNext] returns `true`.
     * @param step          the number by which the value is incremented on each step.
     */
    public IntProgressionIterator(int first, int lastInclusive, int step) {
        this.step = step;
        this.finalElement = lastInclusive;
        boolean hasNext = true;
        // A step of zero falls into the decreasing test, so equal bounds still give one element.
        if (step <= 0 ? first < lastInclusive : first > lastInclusive) {
            hasNext = false;
        }
        this.hasNext = hasNext;
        // An empty progression parks next on lastInclusive, so the first nextInt reaches the
        // throwing branch.
        this.next = !hasNext ? lastInclusive : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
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
