/*
 * Wraps the Honor push client behind the IPushManager contract. The constructor initialises the
 * client, register fetches a push token and hands a non-empty one to PushClientMgr.setPushToken,
 * and unRegister deletes the token. The constructor has to run before register or unRegister,
 * since both call the client it initialises. The notification start and stop hooks do nothing
 * here.
 */
package top.maxim.im.push.honor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

import im.floo.ThreadHelper;

import top.maxim.im.push.IPushManager;
import top.maxim.im.push.PushClientMgr;

/**
 * Honor 推送管理器
 */
public class HonorPushManager extends IPushManager {
    private static final String TAG = "HonorPushManager";
    Context mContext;

    public HonorPushManager(Context context) {
        mContext = context;
        // The looked-up app id only goes into the log line below; init receives just the context.
        String appId = PushClientMgr.getPushAppId("HONOR_APPID");
        Log.d(TAG, " HonorPushManager init, metaAppId=" + appId);
        HonorPushClient.getInstance().init(context, true);
        Log.d(TAG, " HonorPushClient init finish");
    }

    @Override
    public void register(Context context) {
        Log.d(TAG, " register HonorPush start");
        // The token arrives asynchronously in the callback, so register returns before
        // PushClientMgr has it.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                Log.d(TAG, " getPushToken onSuccess, token=" + token);
                // An empty or null token is logged and dropped, so setPushToken is not called with
                // it.
                if (!TextUtils.isEmpty(token)) {
                    PushClientMgr.setPushToken(token);
                } else {
                    Log.w(TAG, " getPushToken success but token is empty");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // Failures are only logged and are not retried here.
                Log.e(TAG, " getPushToken onFailure, code=" + errorCode + ", msg=" + errorString);
            }
        });
    }

    @Override
    public void unRegister() {
        Log.d(TAG, " unRegister HonorPush");
        // The delete call is handed to ThreadHelper.execute instead of being made on the caller's
        // thread. Its outcome arrives through the callback, and any exception thrown while
        // starting it is caught and logged.
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, " deletePushToken onSuccess");
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            Log.e(TAG, " deletePushToken onFailure, code=" + errorCode + ", msg=" + errorString);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, " deletePushToken exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void startReceiveNotification() {
    }

    @Override
    public void stopReceiveNotification() {
    }
}
