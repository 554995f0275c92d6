/*
 * App-wide helpers: app config values (a map set by code, falling back to system properties) and
 * setting the SDK client up with the stored app id.
 */
package top.maxim.im.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.floo.floolib.BMXClient;

public class CommonUtils {

    private static final Map<String, String> sAppConfig = new ConcurrentHashMap<>();

    public static void setAppConfig(String key, String value) {
        if (value == null) {
            sAppConfig.remove(key);
        } else {
            sAppConfig.put(key, value);
        }
    }

    /** The value set by setAppConfig, else the system property of that key, else null. */
    public static String getAppConfigString(String key) {
        String value = sAppConfig.get(key);
        return value != null ? value : System.getProperty(key);
    }

    public static void initializeSDKAndAppId() {
        BMXClient.getInstance().setAppId(SharePreferenceUtils.getInstance().getAppId());
    }
}
