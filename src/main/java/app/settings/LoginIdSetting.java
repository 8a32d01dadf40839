/*
 * String preference under hs_loginID with no overrides, so reading, writing and defaults come from
 * PrefItem.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class LoginIdSetting extends PrefItem<String> {
    public LoginIdSetting(Future<SharedPreferences> future) {
        super(future, "hs_loginID");
    }
}
