/*
 * Exercises the quick-reply list and editor screens end to end, under Robolectric, against a live
 * server reached through QuickReplyApiManager. Helpers drive the UI as a user would. openList
 * resets QuickReplyManager and builds the list. peekEditor builds the editor the list asked for.
 * save types text, taps save and hands RESULT_OK back to the list. clickHeaderMenu and clickMenu
 * tap entries of the latest popup. Network answers arrive on other threads, so settle alternates
 * short sleeps with draining the main looper, and loops poll until a condition holds. remote reads
 * the server's list directly.
 */
package top.maxim.im.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.maxim.im.R;
import top.maxim.im.message.bean.QuickReply;
import top.maxim.im.message.bean.QuickReplyGroup;
import top.maxim.im.message.utils.QuickReplyApiManager;
import top.maxim.im.message.utils.QuickReplyManager;

/** Quick replies through the screens against the backend stand-in that .ci/test starts. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyActivityTest {

    /**
     * Each round sleeps 50 ms so background work can post its results, then runs everything queued
     * on the main looper; settle(10) waits about half a second.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls up to 100 rounds, about 5 seconds, for the activity to finish, then fails the test if
     * it never did.
     */
    private static void untilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            settle(1);
        }
        assertTrue(activity.isFinishing());
    }

    private static QuickReplyActivity openList() throws InterruptedException {
        // Called before the list is built, so the screen starts against a reset manager;
        // settle(10) then gives its first load about half a second.
        QuickReplyManager.resetInstance();
        QuickReplyActivity list = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();
        settle(10);
        return list;
    }

    /** Saves text in the editor that the list just started and hands its result back to the list. */
    private static void save(QuickReplyActivity list, QuickReplyEditActivity editor, String text) throws InterruptedException {
        // The request is peeked, not taken, so its intent is still at hand for receiveResult after
        // the editor finishes.
        ShadowActivity.IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        editor.findViewById(R.id.tv_save).performClick();
        untilFinishing(editor);
        // Only now is the request taken off the queue, so the next peek sees whatever the list
        // starts next.
        shadowOf(list).getNextStartedActivityForResult();
        // Null data tells the list only that the edit succeeded, not what text was saved.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle(2);
    }

    private static void addGroupAndReplies(QuickReplyActivity list, String group, String... replies) throws InterruptedException {
        // The group editor opens first, and each reply is then added through item 1 of the
        // header's add menu. The tests below expect those replies under the group just created.
        list.findViewById(R.id.tv_create_group).performClick();
        save(list, peekEditor(list), group);
        for (String reply : replies) {
            clickHeaderMenu(list, 1);
            save(list, peekEditor(list), reply);
        }
    }

    private static QuickReplyEditActivity peekEditor(QuickReplyActivity list) {
        ShadowActivity.IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(QuickReplyEditActivity.class, request.intent).setup().get();
    }

    /** Opens the header's add menu and taps one of its items. */
    private static void clickHeaderMenu(QuickReplyActivity list, int item) throws InterruptedException {
        // Walks fixed positions: the first child of the content frame is the screen root, its
        // first child is the header, and the header's last child is the add button. A layout
        // change that moves these breaks every test that uses the menu.
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup header = (ViewGroup) root.getChildAt(0);
        header.getChildAt(header.getChildCount() - 1).performClick();
        clickMenu(item);
    }

    private static void clickMenu(int item) throws InterruptedException {
        // Takes the most recent popup the app showed and clicks the entry at position item among
        // its content view's children.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        settle(2);
    }

    private static View item(QuickReplyActivity list, int recycler, int position) {
        RecyclerView view = list.findViewById(recycler);
        // An exact 480×800 measure and layout makes the RecyclerView bind its visible rows now, so
        // getChildAt(position) returns a row view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.getChildAt(position);
    }

    /**
     * Asks the server for its replies and polls up to 100 rounds for the answer. It returns null
     * if nothing came back in time or onFailure ran, because onFailure leaves found unset.
     */
    private static List<QuickReply> remote() throws InterruptedException {
        AtomicReference<List<QuickReply>> found = new AtomicReference<>();
        QuickReplyApiManager.getInstance().fetchList(new QuickReplyApiManager.Callback<List<QuickReply>>() {
            @Override
            public void onSuccess(List<QuickReply> data) {
                found.set(data);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        for (int i = 0; i < 100 && found.get() == null; i++) {
            settle(1);
        }
        return found.get();
    }

    /** The server outlives each test, so what a test left there goes. */
    @After
    public void clearServer() throws InterruptedException {
        for (QuickReply left : remote()) {
            // Deletes are sent with a null callback and not awaited one by one; settle(10) gives
            // them about half a second together.
            QuickReplyApiManager.getInstance().delete(left.getServerId(), null);
        }
        settle(10);
    }

    @Test
    public void groupsAndRepliesAreAddedEditedAndDeletedOnTheServerToo() throws Exception {
        QuickReplyActivity list = openList();
        // With nothing loaded, the empty-group placeholder is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty_group).getVisibility());
        list.findViewById(R.id.tv_create_group).performClick();
        QuickReplyEditActivity empty = peekEditor(list);
        // Saving an empty group name must show the empty-name toast and keep the editor open.
        empty.findViewById(R.id.tv_save).performClick();
        settle(2);
        assertEquals(empty.getString(R.string.quick_reply_group_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // Drops the unanswered editor request, so the next peek sees the editor that
        // addGroupAndReplies opens.
        shadowOf(list).getNextStartedActivityForResult();

        addGroupAndReplies(list, "Greetings", "Hello there", "See you");
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_group)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_reply)).getAdapter().getItemCount());

        // A long click on a reply row opens it in the editor, prefilled with its text.
        item(list, R.id.rv_reply, 0).performLongClick();
        QuickReplyEditActivity editor = peekEditor(list);
        assertEquals("Hello there", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        save(list, editor, "Hello again");
        item(list, R.id.rv_reply, 1).performLongClick();
        QuickReplyEditActivity deleting = peekEditor(list);
        deleting.findViewById(R.id.tv_delete).performClick();
        // Confirms the delete dialog. The editor then finishes, and the list is handed RESULT_OK
        // by hand below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilFinishing(deleting);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle(2);

        // The server must hold only the edited reply, with its group id equal to the group name
        // Greetings.
        List<QuickReply> stored = remote();
        assertEquals(1, stored.size());
        assertEquals("Hello again", stored.get(0).getContent());
        assertEquals("Greetings", stored.get(0).getGroupId());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_reply)).getAdapter().getItemCount());

        // A long click on the group, popup item 1 and the dialog's positive button remove it. The
        // placeholder then comes back, polled for up to 100 rounds, and the server is left empty.
        item(list, R.id.rv_group, 0).performLongClick();
        clickMenu(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && list.findViewById(R.id.ll_empty_group).getVisibility() != View.VISIBLE; i++) {
            settle(1);
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty_group).getVisibility());
        assertTrue(remote().isEmpty());
    }

    @Test
    public void exportIsSharedWithReadGrantAndPickedReplyComesBack() throws Exception {
        QuickReplyActivity list = openList();
        addGroupAndReplies(list, "Work", "On my way");
        // Registers a mail app that handles text/csv ACTION_SEND, so the share intent has a target
        // to resolve.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/csv"), mail);

        // Header menu item 3 starts the export. The chooser must grant read access to a content
        // Uri held in its clip data and must carry the inner send intent.
        clickHeaderMenu(list, 3);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", chooser.getClipData().getItemAt(0).getUri().getScheme());
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        // A plain click on a reply picks it: the list finishes and returns the text in
        // EXTRA_RESULT_TEXT.
        item(list, R.id.rv_reply, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals("On my way", shadowOf(list).getResultIntent().getStringExtra(QuickReplyActivity.EXTRA_RESULT_TEXT));
    }

    @Test
    public void importedMultiByteTextCrossingTheReadBufferStaysWhole() throws Exception {
        QuickReplyActivity list = openList();
        // 21 bytes come before the reply, so a 3-byte character straddles the first 4096-byte read.
        String text = "你好".repeat(700);
        File csv = new File(list.getCacheDir(), "replies.csv");
        // The header line is 14 bytes and 问候, is 7, so the reply starts at byte 21. Its 1400
        // characters take 4200 bytes, and the 1359th character starts at byte 4095, leaving two of
        // its bytes past the 4096 boundary.
        Files.write(csv.toPath(), ("group,content\n问候," + text + "\n").getBytes(StandardCharsets.UTF_8));
        // Header menu item 2 opens the file picker, and its result carries the csv file's Uri.
        clickHeaderMenu(list, 2);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // The success toast with a count of 1 marks the import as done; the loop polls for it for
        // up to 100 rounds.
        String done = list.getString(R.string.message_setting_quick_reply_import_success, 1);
        for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(1);
        }
        List<QuickReply> stored = remote();
        assertEquals(1, stored.size());
        assertEquals(text, stored.get(0).getContent());
        // The group column of the csv is stored as the reply's group id.
        assertEquals("问候", stored.get(0).getGroupId());
    }

    @Test
    public void replyNotYetOnTheServerIsEditedInPlace() throws Exception {
        QuickReplyActivity list = openList();
        QuickReplyManager manager = QuickReplyManager.getInstance(list);
        // Both objects are created straight through the manager with a null first argument, not
        // through the screens, and the editor is then opened on the reply directly.
        QuickReplyGroup group = manager.saveGroup(null, "Drafts");
        QuickReply draft = manager.saveReply(null, group.getId(), "Draft");
        // 4002 is the request code the list gets back; save then peeks this request.
        QuickReplyEditActivity.startForReply(list, group, draft, 4002);
        save(list, peekEditor(list), "Draft edited");
        List<QuickReply> replies = manager.getReplies();
        assertEquals(1, replies.size());
        // One entry with the same local id shows that the edit replaced the draft instead of
        // adding a copy.
        assertEquals(draft.getId(), replies.get(0).getId());
        assertEquals("Draft edited", replies.get(0).getContent());
    }
}
