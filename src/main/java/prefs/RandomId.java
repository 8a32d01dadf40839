/*
 * Preference item under key randomID whose default is a fresh random UUID string; reading and
 * writing are inherited from PrefItem.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Future;

public class RandomId extends PrefItem<String> {
    public RandomId(Future<SharedPreferences> future) {
        super(future, "randomID");
    }

    @Override
    String createDefault() {
        return UUID.randomUUID().toString();
    }
}
