/*
 * JSON object preference under hs_superProperties, kept in SharedPreferences as the object's
 * string form.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPropertiesSetting extends PrefItem<JSONObject> {
    public SuperPropertiesSetting(Future<SharedPreferences> future) {
        super(future, "hs_superProperties");
    }

    @Override
    void save(SharedPreferences.Editor editor, Object o) {
        saveJson(editor, (JSONObject) o);
    }

    @Override
    void load(SharedPreferences sharedPreferences) {
        // A null result means the key is absent, which is distinct from a stored string that fails
        // to parse.
        String jsonString = sharedPreferences.getString(key, null);
        // If nothing is found, store a blank JSONObject
        if (jsonString == null) {
            setValue(defaultValue());
        } else {
            try {

                // Corrupt text only prints the parse error, and value keeps whatever it held
                // before load.
                value = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    JSONObject defaultValue() {
        // A new empty object on every call, so callers never share one default instance.
        return new JSONObject();
    }


    void saveJson(SharedPreferences.Editor editor, JSONObject value) {
        // A null object writes null, which SharedPreferences treats as removing the key, so the
        // next load stores a fresh empty object.
        String jsonString = (value == null) ? null : value.toString();
        editor.putString(key, jsonString);
        editor.apply();
    }
}
