package state;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Which AdMob units have an ad loaded, and whether the "3810" load events are sent. */
public class AdDisplayState {
    public static final Set<String> loadedAdUnits = Collections.synchronizedSet(new HashSet<>());
    public static boolean report3810Enabled = true;

    private static final AdDisplayState INSTANCE = new AdDisplayState();

    public static AdDisplayState getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        report3810Enabled = enabled;
    }
}
