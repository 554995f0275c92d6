/*
 * Stand-in for the call media engine (camera, microphone, network media and the video renderer are
 * a device and a renderer, not rebuilt here). An outgoing call is answered by the stand-in peer
 * after a short ring; once a video call connects, the peer's video track is reported.
 */
package top.maxim.rtc.stub;

import android.os.Handler;
import android.os.Looper;

public class CallMediaEngine {

    public interface Listener {
        void onConnected();

        void onRemoteVideoTrack();
    }

    public static final long ANSWER_DELAY_MS = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final boolean mVideo;

    private final Listener mListener;

    public CallMediaEngine(boolean video, Listener listener) {
        mVideo = video;
        mListener = listener;
    }

    /** Rings the peer; the stand-in peer answers after ANSWER_DELAY_MS. */
    public void dial() {
        mHandler.postDelayed(this::connect, ANSWER_DELAY_MS);
    }

    /** Joins the call now (an incoming call being accepted). */
    public void connect() {
        mListener.onConnected();
        if (mVideo) {
            mListener.onRemoteVideoTrack();
        }
    }

    public void hangUp() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
