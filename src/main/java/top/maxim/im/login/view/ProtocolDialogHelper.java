/*
 * Shows a one-time consent dialog for the user agreement texts and runs the given callback once
 * consent exists. If the stored consent flag is already set, the callback runs at once and no
 * dialog appears. Otherwise the dialog body mixes plain strings with clickable links from
 * buildProtocolLink, each of which opens ProtocolActivity with a type code. Declining closes the
 * activity stack; agreeing stores the flag, starts the agent and SDK setup, and then runs the
 * callback.
 */
package top.maxim.im.login.view;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import top.maxim.im.R;
import top.maxim.im.common.utils.AgentTask;
import top.maxim.im.common.utils.CommonUtils;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.common.utils.dialog.CommonCustomDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;

final class ProtocolDialogHelper {

    private ProtocolDialogHelper() {
    }

    private static SpannableString buildProtocolLink(final Activity activity, int textId, final int type) {
        // Wraps the title in 《》 brackets. A 4-character title gives a 6-character string, and the
        // span below covers all 6 characters, brackets included.
        SpannableString spannableString = new SpannableString("《" + activity.getString(textId) + "》");
        ClickableSpan clickSpanText = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                ProtocolActivity.openProtocol(activity, type);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Overrides the default link look with blue text and no underline.
                textPaint.setColor(activity.getResources().getColor(R.color.color_h_blue));
                textPaint.setUnderlineText(false);
            }
        };
        // Exclusive-exclusive bounds keep text appended after this string in the builder from
        // joining the link.
        spannableString.setSpan(clickSpanText, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    static void showProtocolDialog(final Activity activity, final Runnable onAgreed) {
        // Only the confirm handler below writes this flag. After one agreement, later calls skip
        // the dialog and run the callback synchronously.
        if (SharePreferenceUtils.getInstance().getProtocolDialogStatus()) {
            if (onAgreed != null) {
                onAgreed.run();
            }
            return;
        }

        String title = activity.getString(R.string.USER_PROTOCOL_TITLE)
                + activity.getString(R.string.USER_PRIVACY_POLICY_TITLE)
                + activity.getString(R.string.USER_LEGAL_DISCLAIMER_TITLE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder
                .append(activity.getString(R.string.USER_PROTOCOL_TIP))
                .append(buildProtocolLink(activity, R.string.USER_PROTOCOL_TITLE, ProtocolActivity.TYPE_USER_PROTOCOL))
                .append(buildProtocolLink(activity, R.string.USER_PRIVACY_POLICY_TITLE, ProtocolActivity.TYPE_PRIVACY_POLICY))
                .append(buildProtocolLink(activity, R.string.USER_LEGAL_DISCLAIMER_TITLE, ProtocolActivity.TYPE_LEGAL_DISCLAIMER))
                .append(activity.getString(R.string.USER_PROTOCOL_TIP_END));
        TextView textView = new TextView(activity);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
        DialogUtils.getInstance().showCustomDialog(activity,
                textView,
                false,
                title,
                activity.getString(R.string.STR_DISAGREE), activity.getString(R.string.agree),
                new CommonCustomDialog.OnDialogListener() {
                    @Override
                    public void onCancelListener() {
                        // Declining finishes this activity and the ones below it in the task that
                        // share its affinity, so the app cannot be used without consent.
                        activity.finishAffinity();
                    }

                    @Override
                    public void onConfirmListener() {
                        // Consent is saved first. Agent and SDK setup and the callback follow only
                        // after the user agrees.
                        SharePreferenceUtils.getInstance().putProtocolDialogStatus(true);
                        AgentTask.get().init(activity.getApplication());
                        CommonUtils.initializeSDKAndAppId();
                        if (onAgreed != null) {
                            onAgreed.run();
                        }
                    }
                });
    }
}
