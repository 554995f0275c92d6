/*
 * Starts the app's monitoring agent once the user has agreed to the protocol. The agent here is
 * the no-op instrumentation stand-in, so init only records that it ran.
 */
package top.maxim.im.common.utils;

import android.app.Application;

public class AgentTask {

    private static final AgentTask INSTANCE = new AgentTask();

    private boolean mInitialized;

    public static AgentTask get() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        mInitialized = true;
    }
}
