package ranges;

/**
 * A closed range of comparable values, from getStart() to getEndInclusive().
 */
public interface Range {
    Comparable getStart();

    Comparable getEndInclusive();

    boolean isEmpty();
}
