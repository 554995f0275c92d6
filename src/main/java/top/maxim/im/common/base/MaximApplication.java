/*
 * Sets the app up in a fixed order: the shared context first, since SharePreferenceUtils and the
 * other helpers read it, then the log directory under the files dir, the main-thread watchdog, the
 * crash handler, memory management and, only when consent is already stored, the agent and the
 * SDK. The crash handler logs through AppLogger and then passes the crash to whichever handler was
 * set before it. The system's low-memory and trim callbacks are forwarded to FairRunMemoryManager.
 */
package top.maxim.im.common.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import java.io.File;

import top.maxim.im.common.utils.AgentTask;
import top.maxim.im.common.utils.AppContextUtils;
import top.maxim.im.common.utils.AppLogger;
import top.maxim.im.common.utils.CommonUtils;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.memory.FairRunMemoryManager;

/**
 * The app's start: logging, the main-thread watchdog, crash logging and memory management; SDK
 * setup, which also registers push, waits for the user's consent.
 */
public class MaximApplication extends Application {

    private static final String TAG = "MaximApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextUtils.setAppContext(this);
        AppLogger.init(new File(getFilesDir(), "log").getAbsolutePath());
        MainThreadWatchdog.install(this);
        // Kept so the earlier handler still receives the crash after it has been logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Read when the crash happens, from the application's flags.
            boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            AppLogger.e(TAG, CrashDiagnostics.formatUncaughtException(thread, throwable,
                    Process.myPid(), getApplicationInfo().processName, debuggable, "1.0", 1), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        FairRunMemoryManager.getInstance().initialize(this);
        // Without stored consent the SDK is not set up here; the consent dialog's path runs
        // initializeSDKAndAppId later.
        if (SharePreferenceUtils.getInstance().getProtocolDialogStatus()) {
            AgentTask.get().init(this);
            CommonUtils.initializeSDKAndAppId();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FairRunMemoryManager.getInstance().onSystemLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        FairRunMemoryManager.getInstance().onSystemTrimMemory(level);
    }
}
