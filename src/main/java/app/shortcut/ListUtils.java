/*
 * Builds a two-element list, first then second, through ArrayListWrapper.toUnmodifiableList.
 */
package app.shortcut;

import java.util.List;

import valderia.ArrayListWrapper;

public abstract class ListUtils {
    public static List listOf(Object first, Object second) {
        return ArrayListWrapper.toUnmodifiableList(new Object[]{first, second});
    }

}
