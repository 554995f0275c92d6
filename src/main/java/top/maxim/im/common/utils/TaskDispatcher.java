/*
 * Posts work to one background thread or to the main thread.
 */
package top.maxim.im.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDispatcher {

    /**
     * One thread only, so posted tasks run one at a time in the order posted; a long task delays
     * every task after it.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void postIOThread(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }

    public static void postMain(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
