/*
 * Converts dp values to pixels with the display density of the app context's resources.
 */
package top.maxim.im.common.utils;

import android.content.res.Resources;

public class ScreenUtils {

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (AppContextUtils.getAppContext() != null) {
            density = AppContextUtils.getAppContext().getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }
}
