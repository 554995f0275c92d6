/*
 * App-wide helpers: app config values (a map set by code, falling back to system properties) and,
 * once the user has agreed, setting the SDK client up and registering push.
 */
package top.maxim.im.common.utils;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.floo.floolib.BMXClient;
import top.maxim.im.push.honor.HonorPushManager;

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

    /** Both consent paths run this once per start: the application's and the consent dialog's. */
    public static void initializeSDKAndAppId() {
        Context context = AppContextUtils.getAppContext();
        BMXClient.getInstance().setDataDir(new File(context.getFilesDir(), "data_dir").getAbsolutePath());
        BMXClient.getInstance().setAppId(SharePreferenceUtils.getInstance().getAppId());
        new HonorPushManager(context).register(context);
    }
}
