/*
 * Checks under Robolectric that the consent dialog shown by ProtocolDialogHelper carries three
 * clickable links, and that each link opens ProtocolActivity with the matching agreement. The test
 * stores a false dialog status, shows the dialog over a bare activity and pulls the ClickableSpans
 * out of the dialog's text view. It then clicks each link and builds ProtocolActivity from the
 * intent that click started. textShown walks the new activity's view tree looking for the
 * agreement body.
 */
package top.maxim.im.login.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import top.maxim.im.R;
import top.maxim.im.common.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Test
    public void consentLinksOpenEachAgreement() {
        // Sets the stored dialog status before the dialog is requested, so the test does not
        // depend on what an earlier run left in preferences.
        SharePreferenceUtils.getInstance().putProtocolDialogStatus(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProtocolDialogHelper.showProtocolDialog(activity, null);
        TextView body = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        // The loop pairs link i with titles[i] and texts[i], so this count keeps the spans and the
        // two arrays the same length.
        assertEquals(3, links.length);
        int[] titles = {R.string.USER_PROTOCOL_TITLE, R.string.USER_PRIVACY_POLICY_TITLE, R.string.USER_LEGAL_DISCLAIMER_TITLE};
        int[] texts = {R.string.USER_PROTOCOL_TEXT, R.string.USER_PRIVACY_POLICY_TEXT, R.string.USER_LEGAL_DISCLAIMER_TEXT};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(body);
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass reads
            // only the intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
            assertEquals(protocol.getString(titles[i]), protocol.getTitle().toString());
            assertEquals(true, textShown(protocol.getWindow().getDecorView(), protocol.getString(texts[i])));
        }
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; any other leaf view, or a
     * group with no match below it, gives false.
     */
    private static boolean textShown(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (textShown(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
