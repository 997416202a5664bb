/*
 * Caches one process-wide session holding the user id and auth token. getSession loads it once
 * from the SharedPreferences file named after Session, and later calls return the cached object
 * whatever context is passed. save writes the id and token back. clear wipes the stored data
 * through Session and drops the cache, so the next getSession reloads from preferences.
 * copyToSession pushes the token and id into Session.
 */
package id.code.commons.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.Session;
import id.code.onta.android.model.user.UserModel;

public class UserSession extends Model {
    private String authToken;
    private UserModel user;

    /**
     * The preferences key for the token; save and getSession must use the same value.
     */
    public static String AUTH_TOKEN_KEY = "authToken";
    private static UserSession instance;

    /**
     * Calls super.setId directly; the overridden setId also ends in super.setId through setUserId.
     */
    private UserSession(long sessionId) {
        super.setId(sessionId);
    }

    /**
     * A call through the base type goes to setUserId, which still stores the id in the parent and
     * returns this instance.
     */
    @Override
    public Model setId(long id) {
        return setUserId(id);
    }

    public static UserSession getSession(Context context) {
        if (instance == null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    Session.class.getSimpleName(), Context.MODE_PRIVATE);
            // On first use with nothing saved, the id becomes 0 and, on the next line, the token
            // becomes null.
            instance = new UserSession(sharedPref.getLong("id", 0));
            instance.authToken = sharedPref.getString(AUTH_TOKEN_KEY, null);
        }
        return instance;
    }

    /**
     * Loads the session first if needed, then copies its token and id into Session.
     */
    public static void copyToSession(Context context) {
        UserSession userSession = UserSession.getSession(context);
        Session.getInstance(context)
                .withAuthToken(userSession.getAuthToken())
                .withId(userSession.getId());
    }

    public String getAuthToken() {
        return authToken;
    }


    public UserSession setUserId(long sessionId) {
        super.setId(sessionId);
        return this;
    }

    public UserSession setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    public UserModel getUser() {
        return user;
    }

    public UserSession setUser(UserModel user) {
        this.user = user;
        return this;
    }

    public void save(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                Session.class.getSimpleName(), Context.MODE_PRIVATE);
        // Only the id and token are stored; user stays in memory and is null after a reload. apply
        // writes in the background.
        sharedPref.edit().putLong("id", super.getId()).putString(UserSession.AUTH_TOKEN_KEY, authToken).apply();
    }

    /**
     * Clears the stored session (the file Session shares) and drops both cached instances.
     */
    public void clear(Context context) {
        Session.getInstance(context).clear(context);
        // The next getSession call builds a fresh instance from preferences.
        instance = null;
    }

}
