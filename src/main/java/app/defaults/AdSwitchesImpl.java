/*
 * Keeps the five maps given to its constructor, in their given order, as a concrete AdSwitches.
 */
package app.defaults;

import java.util.Map;

public class AdSwitchesImpl implements AdSwitches {
    private final Map first;
    private final Map second;
    private final Map third;
    private final Map fourth;
    private final Map fifth;

    /**
     * The maps are stored by reference and are not copied.
     */
    public AdSwitchesImpl(Map first, Map second, Map third, Map fourth, Map fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
