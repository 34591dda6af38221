package stars.sloto.play.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store of game state, kept as one JSON object under the "Slots" key in the default
 * shared preferences.
 */
public final class GameStorage extends ContextWrapper {

    private static GameStorage instance = null;

    private SharedPreferences prefs;
    private Context context = null;
    private JSONObject slots = null;

    /**
     * GameStorage constructor.
     * @param base context
     */

    public GameStorage(Context base) {
        super(base);
        context = base;
        // The first instance constructed becomes the singleton, and later instances never replace
        // it.
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Getting the singleton instance
     * @return GameStorage instance
     */

    public static GameStorage getInstance() {
        // Null until an instance has been constructed.
        return instance;
    }

    /**
     * loading initial data
     * @throws JSONException if the stored data cannot be parsed
     */

    public final void load() throws JSONException {
        // Must run before any getter or setter: until then slots and prefs are null, and the
        // NullPointerException is not caught by the JSONException handlers.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("Slots", null);
        if (value != null) {
            slots = new JSONObject(value);
        } else {
            slots = new JSONObject();
            slots.put("cash", 1000);
            slots.put("exp", 0);
            slots.put("level", 1);
            // Putting null removes the key, so a fresh store has no "id" and no "data" and their
            // getters return null.
            slots.put("id", null);
            slots.put("data", null);
            slots.put("NumRun", 0);
            slots.put("Message", new JSONObject());
        }
    }

    /**
     * Saving game results
     */

    private void save() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Slots", slots.toString());
        // apply() writes asynchronously, so the change is visible in memory at once but may not be
        // on disk yet.
        editor.apply();
    }

    /**
     * @return the amount of player money
     */

    public final int getCash() {
        // Falls back to 1000, the starting cash, if the key is missing or not a number.
        int res = 1000;
        try {
            res = slots.getInt("cash");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving the amount of player money
     * @param cash player money
     */

    public final void setCash(int cash) {
        try {
            slots.put("cash", cash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return player experience
     */

    public final int getExp() {
        int res = 0;
        try {
            res = slots.getInt("exp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving player experience
     * @param exp player experience
     */

    public final void setExp(int exp) {
        try {
            slots.put("exp", exp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return player level
     */

    public final int getLevel() {
        int res = 1;
        try {
            res = slots.getInt("level");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving player level
     * @param level player level
     */

    public final void setLevel(int level) {
        try {
            slots.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return player id
     */

    public final String getId() {
        // Returns null when no id has been stored yet.
        String res = null;
        try {
            res = slots.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving player id
     * @param id player id
     */

    public final void setId(final String id) {
        try {
            slots.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return game data
     */

    public final JSONObject getData() {
        // Returns null when no data has been stored; callers must handle that.
        JSONObject res = null;
        try {
            res = slots.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving game data
     * @param data game data
     */

    public final void setData(JSONObject data) {
        try {
            // A null argument removes the key, so getData() returns null afterwards.
            slots.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return number of game launches
     */

    public final int getNumRun() {
        // A missing counter reads as 1, while a fresh store keeps 0.
        int res = 1;
        try {
            res = slots.getInt("NumRun");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Increasing the number of game launches by one
     */

    public final void incrementNumRun(int value) {
        try {
            // Adds one to the current count, for example 0 becomes 1 on the first launch, and
            // saves right away.
            int run = getNumRun() + 1;
            slots.put("NumRun", run);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * @return message data
     */

    public final JSONObject getMessage() {
        // Returns an empty object when no message is stored, never null.
        JSONObject res = new JSONObject();
        try {
            res = slots.getJSONObject("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Saving the message
     */

    public final void setMessage(JSONObject data) {
        try {
            slots.put("Message", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }
}
