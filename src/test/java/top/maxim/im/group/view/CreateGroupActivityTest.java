/*
 * Creates groups through CreateGroupActivity the way the contact picker starts it, then checks the
 * group's data through GroupManager and the avatar built for a group without one.
 * createThroughScreen signs a new owner in, opens the screen with the picked member ids, and shows
 * that a blank name is refused. It then submits a real name and waits for the chat screen to
 * start. Group and avatar callbacks may come later, so await and settle poll the main looper for
 * up to about five seconds.
 */
package top.maxim.im.group.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.floo.floolib.BMXClient;
import im.floo.floolib.BMXGroup;
import im.floo.floolib.BMXGroupMemberList;
import top.maxim.im.R;
import top.maxim.im.bmxmanager.GroupManager;
import top.maxim.im.common.view.ImageRequestConfig;
import top.maxim.im.common.view.ShapeImageView;
import top.maxim.im.message.utils.GroupAvatarManager;
import top.maxim.im.message.view.ChatBaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns null if no value arrives within 100 rounds.
     */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            settle(1);
        }
        return value.get();
    }

    /** Creates a group through the screen, as the contact picker starts it, and returns its chat's intent. */
    private static Intent createThroughScreen(String owner, String name, Long... members) throws InterruptedException {
        BMXClient.getInstance().signUpNewUser(owner, "pw");
        BMXClient.getInstance().signInByName(owner, "pw");
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // start() launches through the picker, so the intent carrying the member ids is taken from
        // the picker's shadow to build the real screen.
        CreateGroupActivity.start(picker, new ArrayList<>(Arrays.asList(members)));
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so the next
        // line keeps only exact matches for the Create button.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.create), View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(screen.getString(R.string.create)));
        View create = found.get(0);
        EditText nameInput = screen.findViewById(R.id.et_group_name);
        // Whitespace only counts as empty: a toast is shown and no chat starts.
        nameInput.setText("   ");
        create.performClick();
        settle(4);
        assertEquals(screen.getString(R.string.group_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        nameInput.setText(name);
        create.performClick();
        Intent chat = null;
        for (int i = 0; i < 100 && chat == null; i++) {
            settle(1);
            chat = shadowOf(screen).getNextStartedActivity();
        }
        // The screen finishes once the chat has started.
        assertTrue(screen.isFinishing());
        return chat;
    }

    private static BMXGroup group(long groupId) throws InterruptedException {
        AtomicReference<BMXGroup> group = new AtomicReference<>();
        GroupManager.getInstance().getGroupInfo(groupId, false, (code, data) -> group.set(data));
        return await(group);
    }

    @Test
    public void createdGroupHoldsNameAndMembersAndItsChatOpens() throws Exception {
        Intent chat = createThroughScreen("group_founder", "Hiking club", 7001L, 7002L);
        assertEquals(ChatBaseActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent's chatId extra holds the new group's id.
        BMXGroup created = group(chat.getLongExtra("chatId", 0));
        assertEquals("Hiking club", created.name());
        AtomicReference<BMXGroupMemberList> members = new AtomicReference<>();
        GroupManager.getInstance().getMembers(created, false, (code, data) -> members.set(data));
        // The owner plus the two picked ids.
        assertEquals(3, await(members).size());
        // Index 2 holds the last picked id, 7002.
        assertEquals(7002L, members.get().get(2).getMUid());
    }

    @Test
    public void groupWithoutAvatarShowsTheComposedMemberGrid() throws Exception {
        Intent chat = createThroughScreen("grid_founder", "Grid", 7101L, 7102L, 7103L);
        BMXGroup created = group(chat.getLongExtra("chatId", 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShapeImageView view = new ShapeImageView(host);

        // Default request config; the test expects a 300x300 composed grid, also saved as
        // group_avatar_composite/<groupId>.png under the files folder.
        GroupAvatarManager.getInstance().show(created, view, new ImageRequestConfig.Builder().build());

        Bitmap shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            settle(1);
            // Any drawable that is not a 300-wide bitmap is skipped while waiting.
            if (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300) {
                shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        assertEquals(300, shown.getHeight());
        assertTrue(new File(host.getFilesDir(), "group_avatar_composite/" + created.groupId() + ".png").isFile());
    }
}
