/*
 * Edits profile and push settings through their screens and checks that each value shows again
 * when the screen is opened anew. Rows and their parts are found by child index, so a change to
 * the row order in those layouts breaks these tests. Each dialog is taken as the latest
 * AlertDialog and confirmed with its positive button. After each action, settle idles the main
 * looper in eight rounds of about 50 ms.
 */
package top.maxim.im.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import im.floo.floolib.BMXClient;
import top.maxim.im.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private static void signIn(String user) {
        BMXClient.getInstance().signUpNewUser(user, "pw");
        BMXClient.getInstance().signInByName(user, "pw");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the dialog's custom view: an EditText or a ViewGroup, depending on the row.
     */
    private static View openDialog(View row) throws InterruptedException {
        row.performClick();
        settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void confirm() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    private static <T extends Activity> ViewGroup open(Class<T> screen, int layout) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity.findViewById(layout);
    }

    /**
     * The switch is the second child of its row.
     */
    private static Switch switchAt(ViewGroup rows, int index) {
        return (Switch) ((ViewGroup) rows.getChildAt(index)).getChildAt(1);
    }

    @Test
    public void personalInfoAndFriendAuthAreSavedAndShownAgain() throws Exception {
        signIn("profile_editor");
        ViewGroup rows = open(MorePersonalSettingActivity.class, R.id.ll_setting);

        ((EditText) openDialog(rows.getChildAt(0))).setText("Open to chat");
        // Text entered from row 0 is shown in row 2.
        confirm();
        assertEquals("Open to chat", text(rows, 2));
        assertEquals("Open to chat", ((EditText) openDialog(rows.getChildAt(0))).getText().toString());
        ((EditText) openDialog(rows.getChildAt(4))).setText("Call after six");
        // Text from row 4, shown in row 6 after reopening.
        confirm();

        ((ViewGroup) openDialog(rows.getChildAt(8))).getChildAt(2).performClick();
        // Child 2 of row 8's dialog is the option that needs a question, which makes row 10
        // visible.
        confirm();
        ViewGroup question = (ViewGroup) rows.getChildAt(10);
        assertEquals(View.VISIBLE, question.getVisibility());

        openDialog(question.getChildAt(0));
        // Confirming with no question or answer is refused with a toast.
        confirm();
        assertEquals(rows.getContext().getString(R.string.answer_add_friend_tips), ShadowToast.getTextOfLatestToast());
        ViewGroup form = (ViewGroup) openDialog(question.getChildAt(0));
        ((EditText) form.getChildAt(1)).setText("Favourite colour?");
        ((EditText) form.getChildAt(3)).setText("Green");
        // The form's children 1 and 3 are the question and answer fields.
        confirm();

        // A new instance of the screen reads the saved values back.
        ViewGroup reopened = open(MorePersonalSettingActivity.class, R.id.ll_setting);
        assertEquals("Open to chat", text(reopened, 2));
        assertEquals("Call after six", text(reopened, 6));
        assertEquals(rows.getContext().getString(R.string.answer_auth_question),
                text((ViewGroup) reopened.getChildAt(8), 1));
        ViewGroup reopenedQuestion = (ViewGroup) reopened.getChildAt(10);
        assertEquals(View.VISIBLE, reopenedQuestion.getVisibility());
        // endsWith allows a label in front of the saved value.
        assertTrue(text(reopenedQuestion, 2).endsWith("Favourite colour?"));
        assertTrue(text(reopenedQuestion, 4).endsWith("Green"));
    }

    @Test
    public void pushSwitchesAndNicknameAreSavedAndShownAgain() throws Exception {
        signIn("push_switcher");
        ViewGroup rows = open(PushNotificationSettingActivity.class, R.id.setting_main_layout);
        // Clicking rows 2, 4 and 5 turns those switches off, as the checks after reopening show.
        for (int row : new int[] {2, 4, 5}) {
            switchAt(rows, row).performClick();
            settle();
        }
        ((EditText) openDialog(rows.getChildAt(7))).setText("Night owl");
        confirm();

        ViewGroup reopened = open(PushNotificationSettingActivity.class, R.id.setting_main_layout);
        // Row 0 was not touched and stays on.
        assertTrue(switchAt(reopened, 0).isChecked());
        for (int row : new int[] {2, 4, 5}) {
            assertFalse(switchAt(reopened, row).isChecked());
        }
        // Turning off row 0 hides row 2, and the off state survives another reopen.
        switchAt(reopened, 0).performClick();
        settle();
        assertEquals(View.GONE, reopened.getChildAt(2).getVisibility());
        assertFalse(switchAt(open(PushNotificationSettingActivity.class, R.id.setting_main_layout), 0).isChecked());
        // The nickname set through row 7's dialog shows as that row's second child.
        assertEquals("Night owl", text((ViewGroup) reopened.getChildAt(7), 1));
    }
}
