/*
 * Watches for main-thread stalls while at least one activity is started. Lifecycle callbacks count
 * started activities, schedule a repeating check on a single background thread when the count goes
 * from 0 to 1, and cancel it when the count returns to 0. Each check posts a numbered heartbeat to
 * the main looper, and later checks measure how long it has stayed unacknowledged. Once it passes
 * the timeout, three stack samples of the main thread plus metadata are written through
 * MainHangReportStore. The heartbeat state lives in atomics shared by the watchdog thread and the
 * main thread, and a hang produces one report until its heartbeat is acknowledged.
 */
package top.maxim.im.common.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import top.maxim.im.common.utils.SharePreferenceUtils;

final class MainThreadWatchdog implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MainThreadWatchdog";

    /**
     * With checks one second apart, a report starts at the first check that finds the heartbeat
     * pending for at least this long.
     */
    private static final long HANG_TIMEOUT_MILLIS = 5_000L;

    private static final long HEARTBEAT_INTERVAL_MILLIS = 1_000L;

    /**
     * Three samples 300 ms apart cover about 600 ms, which shows whether the main thread stays on
     * the same frames.
     */
    private static final long STACK_SAMPLE_INTERVAL_MILLIS = 300L;

    private static final int STACK_SAMPLE_COUNT = 3;

    private static final int MAX_REPORT_COUNT = 5;

    /**
     * Guarded by the class lock of install, so only the first call registers callbacks; later
     * calls do nothing even with another Application.
     */
    private static boolean installed;

    private final Application application;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Thread mainThread = Looper.getMainLooper().getThread();

    /**
     * A single thread means checks and report writing never overlap, and the next check waits
     * until a report has finished.
     */
    private final ScheduledExecutorService watchdogExecutor =
            Executors.newSingleThreadScheduledExecutor(new WatchdogThreadFactory());

    private final Object monitoringLock = new Object();

    private final AtomicBoolean foreground = new AtomicBoolean(false);

    /**
     * Set when a report starts and cleared only by an acknowledgement or a reset, so a long hang
     * yields a single report.
     */
    private final AtomicBoolean reportWrittenForCurrentHang = new AtomicBoolean(false);

    private final AtomicLong heartbeatSequence = new AtomicLong(0L);

    /**
     * Zero means no heartbeat is outstanding. Ids come from incrementAndGet on a counter starting
     * at 0, so they start at 1 and never equal this sentinel.
     */
    private final AtomicLong pendingHeartbeatId = new AtomicLong(0L);

    private final AtomicLong pendingHeartbeatStartedAt = new AtomicLong(0L);

    /**
     * Volatile because the main thread writes it and the watchdog thread reads it in
     * appendMetadata.
     */
    private volatile String currentActivityName = "unknown";

    /**
     * Only touched from lifecycle callbacks, which Android delivers on the main thread.
     */
    private int startedActivityCount;

    /**
     * Read and written only while holding monitoringLock.
     */
    private ScheduledFuture<?> monitoringFuture;

    private MainThreadWatchdog(Application application) {
        this.application = application;
    }

    synchronized static void install(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        application.registerActivityLifecycleCallbacks(new MainThreadWatchdog(application));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        if (startedActivityCount == 1) {
            startMonitoring();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Math.max keeps the count from going negative when a stop arrives without a counted
        // start.
        startedActivityCount = Math.max(0, startedActivityCount - 1);
        if (startedActivityCount == 0) {
            currentActivityName = "unknown";
            stopMonitoring();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Resetting first stops a stale pending heartbeat from turning time spent in the background
     * into a hang. The zero initial delay posts the first heartbeat at once, and a cancelled
     * future is replaced.
     */
    private void startMonitoring() {
        synchronized (monitoringLock) {
            foreground.set(true);
            resetPendingHeartbeat();
            if (monitoringFuture == null || monitoringFuture.isCancelled()) {
                monitoringFuture = watchdogExecutor.scheduleWithFixedDelay(
                        this::checkMainThread,
                        0L,
                        HEARTBEAT_INTERVAL_MILLIS,
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * cancel(false) lets a check that is already running finish, and clearing the foreground flag
     * makes later checks return at once.
     */
    private void stopMonitoring() {
        synchronized (monitoringLock) {
            foreground.set(false);
            resetPendingHeartbeat();
            if (monitoringFuture != null) {
                monitoringFuture.cancel(false);
                monitoringFuture = null;
            }
        }
    }

    private void resetPendingHeartbeat() {
        pendingHeartbeatId.set(0L);
        pendingHeartbeatStartedAt.set(0L);
        reportWrittenForCurrentHang.set(false);
    }

    /**
     * Each run either posts a heartbeat, waits, or reports once. For example, a heartbeat posted
     * at uptime 10_000 and checked at 15_200 gives 5_200, which is at least 5_000, so a report is
     * written. Throwable is caught because an exception escaping a fixed-delay task would suppress
     * all later runs.
     */
    private void checkMainThread() {
        try {
            if (!foreground.get()) {
                return;
            }

            long pendingId = pendingHeartbeatId.get();
            if (pendingId == 0L) {
                postHeartbeat();
                return;
            }

            // A zero start time means the main thread acknowledged after the id was read.
            long startedAt = pendingHeartbeatStartedAt.get();
            if (startedAt == 0L) {
                return;
            }
            long blockedForMillis = SystemClock.uptimeMillis() - startedAt;
            if (blockedForMillis < HANG_TIMEOUT_MILLIS) {
                return;
            }

            if (!reportWrittenForCurrentHang.compareAndSet(false, true)) {
                return;
            }
            captureAndWriteReport(blockedForMillis);
        } catch (Throwable ex) {
            Log.w(TAG, "Main thread watchdog failed", ex);
        }
    }

    /**
     * The start time is stored before the id so a check that sees the new id reads a matching
     * time. If the post is rejected, the pending state is cleared, and only for this id, so the
     * next check posts again instead of reporting a hang.
     */
    private void postHeartbeat() {
        long heartbeatId = heartbeatSequence.incrementAndGet();
        pendingHeartbeatStartedAt.set(SystemClock.uptimeMillis());
        pendingHeartbeatId.set(heartbeatId);
        if (!mainHandler.post(() -> acknowledgeHeartbeat(heartbeatId))) {
            pendingHeartbeatId.compareAndSet(heartbeatId, 0L);
            pendingHeartbeatStartedAt.set(0L);
        }
    }

    /**
     * The compare-and-set ignores an acknowledgement for a heartbeat that was already reset or
     * replaced, for example when monitoring restarted in between. Clearing the flag lets a later
     * hang be reported again.
     */
    private void acknowledgeHeartbeat(long heartbeatId) {
        if (pendingHeartbeatId.compareAndSet(heartbeatId, 0L)) {
            pendingHeartbeatStartedAt.set(0L);
            reportWrittenForCurrentHang.set(false);
        }
    }

    /**
     * detectedAt is wall-clock time and names the file as well as filling the time line. Stacks
     * are read from the watchdog thread while the main thread keeps running, so samples can
     * differ. The log directory is never created here, and a missing one skips the write.
     */
    private void captureAndWriteReport(long blockedForMillis) {
        long detectedAt = System.currentTimeMillis();
        StringBuilder report = new StringBuilder(4096);
        report.append("main_thread_hang\n");
        appendMetadata(report, detectedAt, blockedForMillis);

        for (int sample = 1; sample <= STACK_SAMPLE_COUNT; sample++) {
            report.append("\n--- main stack sample ")
                    .append(sample)
                    .append('/')
                    .append(STACK_SAMPLE_COUNT)
                    .append(" ---\n");
            report.append("threadState=").append(mainThread.getState()).append('\n');
            // getStackTrace returns an empty array for a thread that is not alive, which the next
            // branch reports as unavailable.
            StackTraceElement[] stackTrace = mainThread.getStackTrace();
            if (stackTrace.length == 0) {
                report.append("<stack unavailable>\n");
            } else {
                for (StackTraceElement element : stackTrace) {
                    report.append("    at ").append(element).append('\n');
                }
            }

            if (sample < STACK_SAMPLE_COUNT) {
                SystemClock.sleep(STACK_SAMPLE_INTERVAL_MILLIS);
            }
        }

        File directory = resolveFlooLogDirectory(application);
        if (directory == null) {
            Log.w(TAG, "Skip hang report because floo.log directory is unavailable");
            return;
        }

        MainHangReportStore store = new MainHangReportStore(directory, MAX_REPORT_COUNT);
        store.write(detectedAt, report.toString());
    }

    /**
     * getMyMemoryState fills in this process's importance and reason code for the report.
     */
    private void appendMetadata(StringBuilder report, long detectedAt, long blockedForMillis) {
        Runtime runtime = Runtime.getRuntime();
        ActivityManager.RunningAppProcessInfo processInfo =
                new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);

        report.append("time=")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                        .format(new Date(detectedAt)))
                .append('\n');
        report.append("blockedForMillis=").append(blockedForMillis).append('\n');
        report.append("activity=").append(currentActivityName).append('\n');
        report.append("pid=").append(android.os.Process.myPid()).append('\n');
        report.append("processImportance=")
                .append(processInfo.importance)
                .append(" reasonCode=")
                .append(processInfo.importanceReasonCode)
                .append('\n');
        report.append("appVersion=")
                .append("4.15.11")
                .append('(')
                .append(2000000137)
                .append(")\n");
        report.append("device=")
                .append(Build.MANUFACTURER)
                .append(' ')
                .append(Build.MODEL)
                .append('\n');
        report.append("android=")
                .append(Build.VERSION.RELEASE)
                .append(" sdk=")
                .append(Build.VERSION.SDK_INT)
                .append('\n');
        report.append("memoryBytes used=")
                .append(runtime.totalMemory() - runtime.freeMemory())
                .append(" total=")
                .append(runtime.totalMemory())
                .append(" max=")
                .append(runtime.maxMemory())
                .append('\n');
    }

    /**
     * Resolves filesDir/data_dir/<appId>/flooLog, or filesDir/data_dir/flooLog when the app id is
     * null or empty, and returns null unless that directory already exists.
     */
    private static File resolveFlooLogDirectory(Context context) {
        String appId = SharePreferenceUtils.getInstance().getAppId();
        File dataDir = new File(context.getFilesDir(), "data_dir");
        File scopedDir = appId == null || appId.length() == 0
                ? dataDir
                : new File(dataDir, appId);
        File logDir = new File(scopedDir, "flooLog");
        return logDir.isDirectory() ? logDir : null;
    }

    /**
     * The priority is set inside the new thread because setThreadPriority applies to the calling
     * thread. The daemon flag keeps this thread from holding the process open.
     */
    private static final class WatchdogThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(() -> {
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }, "main-thread-watchdog");
            thread.setDaemon(true);
            return thread;
        }
    }
}
