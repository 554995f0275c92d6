/*
 * Stand-in for the chat SDK's ThreadHelper (the real SDK is not served): runs work on one
 * background thread.
 */
package im.floo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
