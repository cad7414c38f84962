package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference storage.
 */
public class PreferenceStore {

    /**
     * Gets access token.
     *
     * @param context the context
     * @return the access token
     */
    public static String getAccessToken(Context context) {
        // Every accessor in this class uses the app's default shared preferences file, so all
        // these keys share that one file.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent token reads as an empty string.
        return preferences.getString("AccessToken", "");
    }

    /**
     * Sets access token.
     *
     * @param context the context
     * @param token   the token
     */
    public static void setAccessToken(Context context, String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory copy at once and writes to disk in the background, so an
        // immediate read already sees the new value.
        preferences.edit().putString("AccessToken", token).apply();
    }

    /**
     * Sets guest user.
     *
     * @param context the context
     * @param guest   the guest
     */
    public static void setGuest(Context context, boolean guest) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("Flag_Guest", guest).apply();
    }

    /**
     * Gets user's device UDID.
     *
     * @param context the context
     * @return the udid
     */
    public static String getUdid(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads as an empty string until setUdid stores a value.
        return preferences.getString("UDID", "");
    }

    /**
     * Sets user's device UDID.
     *
     * @param context the context
     * @param udid    the udid
     */
    public static void setUdid(Context context, String udid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("UDID", udid).apply();
    }

    /**
     * Sets pms enable.
     *
     * @param context the context
     * @param enabled the enabled
     */
    public static void setPmsEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("Flag_PMS", enabled).apply();
    }

    /**
     * Sets user name.
     *
     * @param context the context
     * @param userName the user name
     */
    public static void setUserName(Context context, String userName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("UserName", userName).apply();
    }

    /**
     * Is guest user boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isGuest(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A user counts as non-guest until setGuest stores true.
        return preferences.getBoolean("Flag_Guest", false);
    }

    /**
     * Has pms boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isPmsEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // PMS counts as enabled until setPmsEnabled stores false.
        return preferences.getBoolean("Flag_PMS", true);
    }

    /**
     * Is installed boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isInstalled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // No method of this class writes Flag_Installed. With the key absent, this returns false.
        return preferences.getBoolean("Flag_Installed", false);
    }

    /**
     * Gets user name.
     *
     * @param context the context
     * @return the user name
     */
    public static String getUserName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent user name reads as an empty string.
        return preferences.getString("UserName", "");
    }
}
