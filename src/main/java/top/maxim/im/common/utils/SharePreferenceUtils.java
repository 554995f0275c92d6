/*
 * The app's stored settings (app id, sign-in name, password, token, user id, protocol consent),
 * kept in one SharedPreferences file of the app context.
 */
package top.maxim.im.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each getter returns a default when its key is missing: an empty string for text, 0 for the user
 * id and false for consent.
 */
public class SharePreferenceUtils {

    private static final String PREF_NAME = "app_settings";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PWD = "user_pwd";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PROTOCOL_DIALOG = "protocol_dialog";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SharePreferenceUtils sInstance;

    private final SharedPreferences mPreferences;

    private SharePreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance() {
        if (sInstance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (sInstance == null) {
                    // The app context must be set before the first call: with a null context the
                    // constructor throws NullPointerException, and because the instance is kept, a
                    // context set later is never picked up.
                    sInstance = new SharePreferenceUtils(AppContextUtils.getAppContext());
                }
            }
        }
        return sInstance;
    }

    public String getAppId() {
        // An empty string when no app id has been stored; that value is handed to the SDK as is.
        return mPreferences.getString(KEY_APP_ID, "");
    }

    public String getUserName() {
        return mPreferences.getString(KEY_USER_NAME, "");
    }

    public void putUserName(String userName) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        mPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public String getUserPwd() {
        return mPreferences.getString(KEY_USER_PWD, "");
    }

    public void putUserPwd(String pwd) {
        mPreferences.edit().putString(KEY_USER_PWD, pwd).apply();
    }

    public String getToken() {
        return mPreferences.getString(KEY_TOKEN, "");
    }

    public void putToken(String token) {
        mPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public long getUserId() {
        // Returns 0 when no user id has been stored.
        return mPreferences.getLong(KEY_USER_ID, 0L);
    }

    public void putUserId(long userId) {
        mPreferences.edit().putLong(KEY_USER_ID, userId).apply();
    }

    public boolean getProtocolDialogStatus() {
        return mPreferences.getBoolean(KEY_PROTOCOL_DIALOG, false);
    }

    public void putProtocolDialogStatus(boolean agreed) {
        // MaximApplication.onCreate reads this on later starts to decide whether to set up the
        // agent and the SDK.
        mPreferences.edit().putBoolean(KEY_PROTOCOL_DIALOG, agreed).apply();
    }

    /** Writes pending changes to disk before returning. */
    public void flush() {
        mPreferences.edit().commit();
    }
}
