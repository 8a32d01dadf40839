/*
 * Declares range checks that compare boundary values given as Comparable objects.
 */
package ranges;

public interface ComparableRange extends Range {
    boolean lessThanOrEquals(Comparable first, Comparable second);

    boolean contains(Comparable value);

    @Override
    boolean isEmpty();
}
