/*
 * Two-button dialog with a title and one text input; confirm hands over the typed text.
 */
package top.maxim.im.common.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

public class CommonEditDialog {

    public interface OnDialogListener {
        void onConfirmListener(String content);

        void onCancelListener();
    }

    static AlertDialog show(Activity activity, String title, String content, String hint,
            String confirm, String cancel, OnDialogListener listener) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        // With null content the input starts empty and only the hint shows.
        if (content != null) {
            editText.setText(content);
            // Puts the cursor after the prefilled text, e.g. after the fifth character for
            // "hello".
            editText.setSelection(content.length());
        }
        // Back closes the dialog without calling either listener method.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(confirm, (dialog, which) -> {
                    if (listener != null) {
                        // The text is read at click time, so the listener gets what the user
                        // typed, which may be empty.
                        listener.onConfirmListener(editText.getText().toString());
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
