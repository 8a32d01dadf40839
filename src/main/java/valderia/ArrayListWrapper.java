/*
 * Copies an array into an unmodifiable list and throws NullPointerException on the first null
 * element, so no list is returned; an empty array gives an empty list.
 */
package valderia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ArrayListWrapper {
    public static List toUnmodifiableList(Object[] elements) {
        List list = new ArrayList(elements.length);
        for (Object element : elements) {
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }
}
