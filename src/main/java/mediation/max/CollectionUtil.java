/*
 * Copies a set's elements into a new ArrayList, in the set's iteration order.
 */
package mediation.max;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class CollectionUtil {
    static List toList(Set set) {
        return new ArrayList(set);
    }
}
