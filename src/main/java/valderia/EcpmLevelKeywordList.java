/*
 * Wraps one element in a single-item unmodifiable list; a null element throws
 * NullPointerException.
 */
package valderia;

import java.util.List;

public abstract class EcpmLevelKeywordList {
    public static List listOf(Object element) {
        Object[] elements = new Object[]{element};
        return ArrayListWrapper.toUnmodifiableList(elements);
    }
}
