/*
 * Stand-in for the Honor push SDK's client (the SDK is not served by any registry): makes a push
 * token on this machine, answers the callbacks at once on the calling thread, and forgets the
 * token when it is deleted.
 */
package com.hihonor.push.sdk;

import android.content.Context;

import java.util.UUID;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private String mToken;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
    }

    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        callback.onSuccess(mToken);
    }

    public synchronized void deletePushToken(HonorPushCallback<Void> callback) {
        mToken = null;
        callback.onSuccess(null);
    }
}
