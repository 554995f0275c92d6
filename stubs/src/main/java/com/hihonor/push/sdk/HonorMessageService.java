/*
 * Stand-in for the Honor push SDK's message service (the SDK is not served by any registry): a
 * plain service whose token hook does nothing until a subclass overrides it.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
