/*
 * Two-button dialog with a title around a view supplied by the caller.
 */
package top.maxim.im.common.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class CommonCustomDialog {

    public interface OnDialogListener {
        void onConfirmListener();

        void onCancelListener();
    }

    /**
     * Package-private; screens reach it through DialogUtils.showCustomDialog. Either button also
     * closes the dialog once its listener method returns, as AlertDialog buttons do. With
     * cancelable false, back and outside touches do not close it.
     */
    static AlertDialog show(Activity activity, View view, boolean cancelable, String title,
            String confirm, String cancel, OnDialogListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton(confirm, (dialog, which) -> {
                    // With a null listener both buttons just close the dialog.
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
