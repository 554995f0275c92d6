/*
 * Contract of a vendor push client wrapper: register fetches a token, unRegister drops it, and the
 * notification hooks start or stop receiving.
 */
package top.maxim.im.push;

import android.content.Context;

public abstract class IPushManager {

    public abstract void register(Context context);

    public abstract void unRegister();

    public abstract void startReceiveNotification();

    public abstract void stopReceiveNotification();
}
