/*
 * Shows a one-to-one call screen whose parts are all built in onCreate and then shown or hidden by
 * render(). render() asks SingleCallUiState for flags from three inputs: video or audio, the
 * current phase and whether a remote video track exists. The CallMediaEngine reports back through
 * onConnected and onRemoteVideoTrack. Each of these updates one input and calls render() again.
 * The end buttons and onDestroy hang up through the engine, and the accept button connects it.
 */
package top.maxim.im.videocall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.maxim.im.R;
import top.maxim.rtc.stub.CallMediaEngine;

/**
 * One-to-one audio or video call, as initiator or recipient; shows the parts that
 * SingleCallUiState gives for the call's phase.
 */
public class SingleCallActivity extends Activity implements CallMediaEngine.Listener {

    /**
     * Intent extra keys written by openCall and read in onCreate.
     */
    private static final String PEER_ID = "peerId";

    private static final String IS_VIDEO = "isVideo";

    private static final String IS_INITIATOR = "isInitiator";

    private boolean mIsVideo;

    /**
     * Starts as INITIATOR or RECIPIENT and becomes CONNECTED in onConnected.
     */
    private SingleCallUiState.Phase mPhase;

    private boolean mHasRemoteVideoTrack;

    private CallMediaEngine mEngine;

    private LinearLayout mLayout;

    /**
     * The flags from the latest render(); the tap listener on the video area reads them.
     */
    private SingleCallUiState mState;

    public static void openCall(Context context, long peerId, boolean isVideo, boolean isInitiator) {
        Intent intent = new Intent(context, SingleCallActivity.class);
        intent.putExtra(PEER_ID, peerId);
        intent.putExtra(IS_VIDEO, isVideo);
        intent.putExtra(IS_INITIATOR, isInitiator);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mIsVideo = intent.getBooleanExtra(IS_VIDEO, false);
        // Without the extra the screen acts as the initiator.
        boolean initiator = intent.getBooleanExtra(IS_INITIATOR, true);
        mPhase = initiator ? SingleCallUiState.Phase.INITIATOR : SingleCallUiState.Phase.RECIPIENT;

        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout videoContainer = new FrameLayout(this);
        videoContainer.setId(R.id.call_video_container);
        View remoteVideo = new View(this);
        remoteVideo.setId(R.id.call_remote_video);
        remoteVideo.setBackgroundColor(Color.DKGRAY);
        // The remote video area is 400 pixels high.
        videoContainer.addView(remoteVideo, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 400));
        // With the remote video shown, a tap brings back or hides the hang-up control.
        videoContainer.setOnClickListener(v -> {
            View controls = findViewById(R.id.call_in_call_controls);
            // Toggling is allowed only while hideConnectedControls is set; at other times a tap
            // does nothing.
            if (mState.hideConnectedControls) {
                controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mLayout.addView(videoContainer);
        TextView audio = new TextView(this);
        audio.setId(R.id.call_audio_container);
        audio.setText(R.string.chat_audio_call);
        mLayout.addView(audio);
        TextView topInfo = new TextView(this);
        topInfo.setId(R.id.call_top_info);
        topInfo.setText(getString(R.string.call_peer, String.valueOf(intent.getLongExtra(PEER_ID, 0))));
        mLayout.addView(topInfo);
        Chronometer duration = new Chronometer(this);
        duration.setId(R.id.call_duration);
        mLayout.addView(duration);
        // An accept id of 0 means the group gets only the end button.
        addControls(R.id.call_initiator_controls, R.id.call_cancel, R.string.call_hang_up, 0, 0);
        addControls(R.id.call_recipient_controls, R.id.call_reject, R.string.call_reject,
                R.id.call_accept, R.string.call_accept);
        addControls(R.id.call_in_call_controls, R.id.call_hang_up, R.string.call_hang_up, 0, 0);
        setContentView(mLayout);

        // Created after setContentView, because the engine's callbacks call render(), which looks
        // up the views by id.
        mEngine = new CallMediaEngine(mIsVideo, this);
        // The first render runs before dial(), so the initiator sees its controls while the call
        // is placed.
        render();
        if (initiator) {
            mEngine.dial();
        }
    }

    /**
     * Every group's end button hangs up and closes the screen. The accept button only connects,
     * and the next layout comes from onConnected.
     */
    private void addControls(int id, int endId, int endText, int acceptId, int acceptText) {
        LinearLayout controls = new LinearLayout(this);
        controls.setId(id);
        Button end = new Button(this);
        end.setId(endId);
        end.setText(endText);
        end.setOnClickListener(v -> {
            mEngine.hangUp();
            finish();
        });
        controls.addView(end);
        if (acceptId != 0) {
            Button accept = new Button(this);
            accept.setId(acceptId);
            accept.setText(acceptText);
            accept.setOnClickListener(v -> mEngine.connect());
            controls.addView(accept);
        }
        mLayout.addView(controls);
    }

    private void render() {
        // Recomputed from scratch on each call, so the order of phase and track updates does not
        // matter.
        mState = SingleCallUiState.create(mIsVideo, mPhase, mHasRemoteVideoTrack);
        show(R.id.call_video_container, mState.showVideoContainer);
        show(R.id.call_remote_video, mState.hideConnectedControls);
        show(R.id.call_audio_container, mState.showAudioContainer);
        show(R.id.call_top_info, mState.showTopInfo);
        show(R.id.call_duration, mState.showDuration);
        show(R.id.call_initiator_controls, mState.showInitiatorControls);
        show(R.id.call_recipient_controls, mState.showRecipientControls);
        show(R.id.call_in_call_controls, mState.showInCallControls);
    }

    /**
     * Each id must belong to a view added in onCreate; findViewById would otherwise return null.
     */
    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConnected() {
        mPhase = SingleCallUiState.Phase.CONNECTED;
        Chronometer duration = findViewById(R.id.call_duration);
        // Setting the base to now makes the chronometer count from 0:00 at connection.
        duration.setBase(SystemClock.elapsedRealtime());
        duration.start();
        render();
    }

    @Override
    public void onRemoteVideoTrack() {
        mHasRemoteVideoTrack = true;
        render();
    }

    @Override
    protected void onDestroy() {
        // Hangs up on any destroy, including back presses, not only through the buttons.
        mEngine.hangUp();
        super.onDestroy();
    }
}
