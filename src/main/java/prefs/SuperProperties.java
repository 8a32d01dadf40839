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
    void writeValue(SharedPreferences.Editor editor, Object obj) {
        writeJson(editor, (JSONObject) obj);
    }

    @Override
    void readValue(SharedPreferences preferences) {
        // Null here means the key was never written or was written as null.
        String string = preferences.getString(key, null);
        if (string == null) {
            // Absent data becomes an empty object, passed through setValue.
            setValue(createDefault());
        } else {
            try {
                value = new JSONObject(string);
            } catch (JSONException e) {
                // On unparseable text the value keeps whatever it held before.
                e.printStackTrace();
            }
        }
    }

    @Override
    JSONObject createDefault() {
        return new JSONObject();
    }

    void writeJson(SharedPreferences.Editor editor, JSONObject jSONObject) {
        String str;
        if (jSONObject == null) {
            str = null;
        } else {
            str = jSONObject.toString();
        }
        // Putting a null string removes the key, so a null object is stored as absent.
        editor.putString(key, str);
        editor.apply();
    }
}
