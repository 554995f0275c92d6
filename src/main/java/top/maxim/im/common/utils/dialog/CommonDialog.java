/*
 * Two-button dialog with a title and a message.
 */
package top.maxim.im.common.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class CommonDialog {

    public interface OnDialogListener {
        void onConfirmListener();

        void onCancelListener();
    }

    /**
     * Package-private; screens reach it through DialogUtils.showDialog, which supplies the ensure
     * and cancel texts. Either button also closes the dialog after its listener method runs.
     */
    static AlertDialog show(Activity activity, String title, String content, String confirm,
            String cancel, OnDialogListener listener) {
        // Cancelable stays at the builder default, so back closes the dialog without calling
        // either listener method.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirm, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirmListener();
                    }
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelListener();
                    }
                })
                .show();
    }
}
