/*
 * Entry point the screens use to show the common confirm, edit and custom-view dialogs.
 */
package top.maxim.im.common.utils.dialog;

import android.app.Activity;
import android.view.View;

import top.maxim.im.R;

/**
 * Every show method does nothing when the activity is null or finishing, and the listener is then
 * never called.
 */
public class DialogUtils {

    private static final DialogUtils INSTANCE = new DialogUtils();

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    public void showDialog(Activity activity, String title, String content,
            CommonDialog.OnDialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // The button texts come from R.string.ensure and R.string.cancel.
        CommonDialog.show(activity, title, content, activity.getString(R.string.ensure),
                activity.getString(R.string.cancel), listener);
    }

    /**
     * Empty input with the given hint; the confirm button uses the default text.
     */
    public void showEditDialog(Activity activity, String title, String hint, String cancel,
            CommonEditDialog.OnDialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // Passes null content so the input starts empty.
        CommonEditDialog.show(activity, title, null, hint, activity.getString(R.string.ensure),
                cancel, listener);
    }

    /**
     * Input prefilled with content.
     */
    public void showEditDialog(Activity activity, String title, String content, String confirm,
            String cancel, CommonEditDialog.OnDialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // Passes a null hint; the caller supplies both button texts.
        CommonEditDialog.show(activity, title, content, null, confirm, cancel, listener);
    }

    public void showCustomDialog(Activity activity, View view, String title, String confirm,
            String cancel, CommonCustomDialog.OnDialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // This overload always allows cancelling with back and takes confirm before cancel.
        CommonCustomDialog.show(activity, view, true, title, confirm, cancel, listener);
    }

    /**
     * Note the button order: the cancel text comes before the confirm text here.
     */
    public void showCustomDialog(Activity activity, View view, boolean cancelable, String title,
            String cancel, String confirm, CommonCustomDialog.OnDialogListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // Swaps the caller's cancel, confirm order back, so CommonCustomDialog gets the confirm
        // text first.
        CommonCustomDialog.show(activity, view, cancelable, title, confirm, cancel, listener);
    }

    private boolean canShow(Activity activity) {
        // A finishing activity is skipped along with a null one, so no dialog opens on a closing
        // screen.
        return activity != null && !activity.isFinishing();
    }
}
