/*
 * JSON object preference stored as its string form under key superProperties. An absent key yields
 * a new empty object.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperProperties extends PrefItem<JSONObject> {
    public SuperProperties(Future<SharedPreferences> future) {
        super(future, "superProperties");
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, Object o) {
        writeJson(editor, (JSONObject) o);
    }

    @Override
    void readValue(SharedPreferences preferences) {
        String string = preferences.getString(key, null);
        // A missing key is replaced through setValue with an empty JSONObject.
        if (string == null) {
            setValue(createDefault());
        } else {
            try {
                value = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    JSONObject createDefault() {
        return new JSONObject();
    }

    void writeJson(SharedPreferences.Editor editor, JSONObject value) {
        String jsonString;
        // A null value is written as a null string, which SharedPreferences treats as removing the
        // key. The next read then falls back to an empty object.
        if (value == null) {
            jsonString = null;
        } else {
            jsonString = value.toString();
        }
        editor.putString(key, jsonString);
        editor.apply();
    }
}
