/*
 * Checks which parts of SingleCallActivity's screen are visible at each step of a call under
 * Robolectric. One test starts a video call from a chat: the caller sees the initiator controls
 * until the call is answered after CallMediaEngine.ANSWER_DELAY_MS, then the remote video. The
 * other opens an incoming audio call directly and accepts it, after which the audio view, the
 * duration and the in-call controls show. Each activity is built from the intent the activity
 * before it started, read off that activity's shadow.
 */
package top.maxim.im.videocall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.floo.floolib.BMXMessage;
import top.maxim.im.R;
import top.maxim.im.message.view.ChatBaseActivity;
import top.maxim.rtc.stub.CallMediaEngine;

@RunWith(RobolectricTestRunner.class)
public class SingleCallActivityTest {

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void videoCallFromChatShowsRemoteVideoOnceConnected() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The chat is built from the intent the host queued, and the call screen is built the same
        // way from the intent the video-call button queued.
        ChatBaseActivity.startChatActivity(host, BMXMessage.MessageType.Single, 515151);
        ChatBaseActivity chat = Robolectric.buildActivity(ChatBaseActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.chat_video_call).performClick();
        Intent callIntent = shadowOf(chat).getNextStartedActivity();
        SingleCallActivity call = Robolectric.buildActivity(SingleCallActivity.class, callIntent).setup().get();
        assertEquals(View.VISIBLE, visibility(call, R.id.call_initiator_controls));
        // Before the answer, the remote video view stays hidden.
        assertEquals(View.GONE, visibility(call, R.id.call_remote_video));

        // Advancing the main looper by exactly the answer delay runs the scheduled answer with no
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CallMediaEngine.ANSWER_DELAY_MS));
        assertEquals(View.VISIBLE, visibility(call, R.id.call_video_container));
        assertEquals(View.VISIBLE, visibility(call, R.id.call_remote_video));
        assertEquals(View.GONE, visibility(call, R.id.call_initiator_controls));
        // While remote video shows, the in-call controls stay hidden. The container is clicked
        // before hang-up, and hang-up must still finish the activity.
        assertEquals(View.GONE, visibility(call, R.id.call_in_call_controls));
        call.findViewById(R.id.call_video_container).performClick();
        call.findViewById(R.id.call_hang_up).performClick();
        assertEquals(true, call.isFinishing());
    }

    @Test
    public void acceptedAudioCallShowsDuration() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The two false flags give the recipient's audio screen, as the visible recipient controls
        // and the audio container after accepting show.
        SingleCallActivity.openCall(host, 525252, false, false);
        SingleCallActivity call = Robolectric.buildActivity(SingleCallActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, visibility(call, R.id.call_recipient_controls));
        // The duration stays hidden until the call is accepted.
        assertEquals(View.GONE, visibility(call, R.id.call_duration));
        call.findViewById(R.id.call_accept).performClick();
        assertEquals(View.VISIBLE, visibility(call, R.id.call_audio_container));
        assertEquals(View.VISIBLE, visibility(call, R.id.call_duration));
        assertEquals(View.VISIBLE, visibility(call, R.id.call_in_call_controls));
        assertEquals(View.GONE, visibility(call, R.id.call_video_container));
        assertEquals(View.GONE, visibility(call, R.id.call_recipient_controls));
    }
}
