/*
 * Receives token refreshes from the Honor push service and forwards each non-empty token to
 * PushClientMgr.setPushToken, the same place HonorPushManager.register sends its token; empty or
 * null tokens are only logged.
 */
package top.maxim.im.push.honor;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;

import top.maxim.im.push.PushClientMgr;

/**
 * Honor Push Service
 */
public class HonorPushService extends HonorMessageService {
    private static final String TAG = "HonorPushService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, " onNewToken, token=" + token);
        if (!TextUtils.isEmpty(token)) {
            PushClientMgr.setPushToken(token);
            Log.d(TAG, " setPushToken finish");
        } else {
            Log.w(TAG, " onNewToken but token is empty");
        }
    }
}
