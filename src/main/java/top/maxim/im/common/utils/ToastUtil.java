/*
 * Shows a short toast with the app context; safe to call from any thread.
 */
package top.maxim.im.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showTextViewPrompt(final String text) {
        final Context context = AppContextUtils.getAppContext();
        if (context == null) {
            return;
        }
        TaskDispatcher.postMain(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
