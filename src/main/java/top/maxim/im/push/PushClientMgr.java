/*
 * Holds the push token of this device and hands it to the chat SDK, and looks up the push app ids
 * in the app config.
 */
package top.maxim.im.push;

import im.floo.floolib.BMXClient;

import top.maxim.im.common.utils.CommonUtils;

public class PushClientMgr {

    private static volatile String sPushToken;

    private PushClientMgr() {
    }

    /**
     * The app id stored under key in the app config (e.g. the manifest meta-data), or null.
     */
    public static String getPushAppId(String key) {
        return CommonUtils.getAppConfigString(key);
    }

    public static void setPushToken(String token) {
        sPushToken = token;
        BMXClient.getInstance().setPushToken(token);
    }

    public static String getPushToken() {
        return sPushToken;
    }
}
