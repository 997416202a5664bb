/*
 * Process-wide singleton holding the user id and auth token. They are loaded on the first
 * getInstance from a private SharedPreferences file named after the class. withId and
 * withAuthToken change only memory until save writes both values. clear empties the file and drops
 * the instance, so the next getInstance reloads the defaults.
 */
package id.code.commons.android.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Session extends Model {

    /**
     * Preference key for the token; the id is stored under Model's id key.
     */
    public static String AUTH_TOKEN_KEY = "authToken";
    private static Session instance;

    private String authToken;

    @Override
    public Model setId(long id) {
        // Goes through withId so the override stays on this Session.
        return withId(id);
    }

    private Session(long id) {
        super.setId(id);
    }

    public static Session getInstance(Context context){
        if (instance == null){
            SharedPreferences sp = context.getSharedPreferences(Session.class.getSimpleName(), Context.MODE_PRIVATE);
            // Defaults are id 0 and a null token when nothing has been saved.
            instance = new Session(sp.getLong(_ID, 0));
            instance.authToken = sp.getString(AUTH_TOKEN_KEY, null);
        }
        return instance;
    }
    public String getAuthToken() {
        return authToken;
    }

    public Session withId(long id){
        super.setId(id);
        return this;
    }

    public Session withAuthToken(String authToken){
        this.authToken = authToken;
        return this;
    }

    public void save(Context context){
        // apply writes in the background; the in-memory instance is already current.
        context.getSharedPreferences(Session.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit()
                .putLong(_ID, super.getId())
                .putString(AUTH_TOKEN_KEY, this.authToken)
                .apply();
    }

    public void clear(Context context) {
        context.getSharedPreferences(Session.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        // Forces a fresh load on the next getInstance; references callers still hold keep their
        // old values.
        instance = null;
    }
}
