/*
 * Checks ChatBaseActivity's send flow and its quick-reply link under Robolectric. openChat signs a
 * user up and in, starts the chat from a bare activity and builds ChatBaseActivity from the intent
 * that start produced. Each test uses its own user name and peer id. One test sends two texts and
 * reads the message list and the input box. The other taps the quick-reply button, checks that
 * QuickReplyActivity is asked for a result and feeds back a result carrying EXTRA_RESULT_TEXT.
 */
package top.maxim.im.message.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.floo.floolib.BMXClient;
import im.floo.floolib.BMXMessage;
import top.maxim.im.R;

@RunWith(RobolectricTestRunner.class)
public class ChatBaseActivityTest {

    /**
     * Sign-up comes before sign-in so the named user exists. startChatActivity only queues an
     * intent on the host's shadow, so the chat is built from getNextStartedActivity.
     */
    private static ChatBaseActivity openChat(String user, long peerId) {
        BMXClient.getInstance().signUpNewUser(user, "pw");
        BMXClient.getInstance().signInByName(user, "pw");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ChatBaseActivity.startChatActivity(home, BMXMessage.MessageType.Single, peerId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ChatBaseActivity.class, intent).setup().get();
    }

    @Test
    public void sentMessagesAreBothListed() {
        ChatBaseActivity chat = openChat("chat_sender", 424242);
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("first");
        chat.findViewById(R.id.chat_send).performClick();
        input.setText("second");
        chat.findViewById(R.id.chat_send).performClick();
        LinearLayout messages = chat.findViewById(R.id.chat_messages);
        // Each send adds one TextView child in send order, so two sends give two children, and the
        // input is empty afterwards.
        assertEquals(2, messages.getChildCount());
        assertEquals("first", ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals("second", ((TextView) messages.getChildAt(1)).getText().toString());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void pickedQuickReplyLandsInInput() {
        ChatBaseActivity chat = openChat("chat_quick", 434343);
        chat.findViewById(R.id.chat_quick_reply).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(QuickReplyActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra(QuickReplyActivity.EXTRA_RESULT_TEXT, "On my way");
        // receiveResult hands the chat a RESULT_OK as if QuickReplyActivity had finished, and the
        // chat must copy the extra's text into chat_input.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("On my way", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }
}
