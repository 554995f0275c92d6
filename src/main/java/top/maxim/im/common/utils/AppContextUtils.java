/*
 * Holds the application context, set once by the Application at start, for code that has no
 * context of its own.
 */
package top.maxim.im.common.utils;

import android.content.Context;

public class AppContextUtils {

    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
