/*
 * Listens, after initialize, for two broadcast actions on a private background thread and frees
 * memory in response. It clears Glide's memory cache on the main thread, and for the kill action
 * it also flushes shared preferences and requests garbage collection. It then reports an outcome
 * code to the binder carried in the broadcast. That binder is kept in remote, guarded by this
 * instance's monitor and linked to death so binderDied clears it. onSystemLowMemory and
 * onSystemTrimMemory reuse the same release path, but do nothing to Glide until initialize has set
 * appContext.
 */
package top.maxim.im.memory;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.bumptech.glide.Glide;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import top.maxim.im.common.utils.SharePreferenceUtils;

/**
 * Eager singleton that also serves as the death recipient for whichever callback binder is
 * currently stored in remote.
 */
public final class FairRunMemoryManager implements IBinder.DeathRecipient {

    private static final String TAG = "FairRunMemory";

    private static final String ACTION_TRIM = "itgsa.intent.action.TRIM";
    private static final String ACTION_KILL = "itgsa.intent.action.KILL";

    private static final String BUNDLE_KEY_COMMON = "common";
    private static final String BUNDLE_KEY_EXTRA = "extra";

    private static final String BUNDLE_KEY_NOTIFY_TYPE = "notifyType";
    private static final String BUNDLE_KEY_NOTIFY_ID = "notifyId";
    private static final String BUNDLE_KEY_REASON = "reason";
    private static final String BUNDLE_KEY_ACTION = "action";
    private static final String BUNDLE_KEY_CALLBACK = "callback";
    private static final String BUNDLE_KEY_REPLY = "reply";

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILED = 1;
    private static final int TRANSACTION_EXCEPTION_REPLY = 1;

    private static final FairRunMemoryManager INSTANCE = new FairRunMemoryManager();

    /**
     * Glide's clearMemory must run on the main thread, so runOnMainThread posts the work through
     * this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    /**
     * Broadcasts are delivered on this handler's thread, so the up-to-500 ms wait in
     * runOnMainThread blocks this thread rather than the UI.
     */
    private Handler workHandler;
    private boolean initialized;
    /**
     * reply always sends to this field, not to the callback argument directly, so a reply is only
     * sent after checkRemote has accepted and linked that binder.
     */
    private IBinder remote;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The filter already limits delivery to these two actions; this check also ignores any
            // other action that reaches onReceive.
            if (!ACTION_TRIM.equals(action) && !ACTION_KILL.equals(action)) {
                return;
            }
            Bundle extras = intent.getExtras();
            // When common is non-null, extras is non-null too, so the later extras.getBundle call
            // cannot dereference null.
            Bundle common = extras != null ? extras.getBundle(BUNDLE_KEY_COMMON) : null;
            if (common == null) {
                Log.w(TAG, "Missing common data for " + action);
                return;
            }
            // Bundle.getInt returns 0 when a key is absent, so a sender that omits these values
            // gets 0 echoed back in the reply.
            int notifyType = common.getInt(BUNDLE_KEY_NOTIFY_TYPE);
            int notifyId = common.getInt(BUNDLE_KEY_NOTIFY_ID);
            String reason = common.getString(BUNDLE_KEY_REASON);
            String memoryAction = common.getString(BUNDLE_KEY_ACTION);
            Bundle extra = extras.getBundle(BUNDLE_KEY_EXTRA);
            IBinder callback = common.getBinder(BUNDLE_KEY_CALLBACK);

            // Memory is released before the reply is sent, so the result code reflects the
            // handling outcome; no reply goes out when the callback is missing or cannot be
            // linked.
            int result = handleMemoryNotice(action, reason, memoryAction, extra);
            if (callback != null && checkRemote(callback)) {
                Bundle reply = new Bundle();
                reply.putString(BUNDLE_KEY_REPLY, "handled " + action);
                reply(notifyType, notifyId, result, reply);
            } else {
                Log.w(TAG, "Callback binder not found for " + action);
            }
        }
    };

    private FairRunMemoryManager() {
    }

    public static FairRunMemoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null context is ignored, and later calls return early under the lock, so only one thread
     * and one receiver registration are ever created.
     */
    public void initialize(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this) {
            if (initialized) {
                return;
            }
            appContext = context.getApplicationContext();
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TRIM);
            filter.addAction(ACTION_KILL);
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_EXPORTED lets broadcasts from outside the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, null, workHandler, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter, null, workHandler);
            }
            initialized = true;
        }
    }

    public void onSystemLowMemory() {
        releaseMemory(false);
    }

    public void onSystemTrimMemory(int level) {
        // Levels at or above TRIM_MEMORY_RUNNING_LOW (10) trigger a release, e.g. 15
        // (RUNNING_CRITICAL) or 80 (COMPLETE); 5 (RUNNING_MODERATE) does not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            releaseMemory(false);
        }
    }

    /**
     * Returns RESULT_FAILED when the release or the preference flush throws, and RESULT_SUCCESS
     * otherwise; the reason, action and extra values are only logged.
     */
    private int handleMemoryNotice(String intentAction, String reason, String memoryAction, Bundle extra) {
        try {
            boolean kill = ACTION_KILL.equals(intentAction);
            releaseMemory(kill);
            if (kill) {
                persistStateBeforeKill();
            }
            Log.i(TAG, "Handled " + intentAction
                    + ", reason=" + reason
                    + ", action=" + memoryAction
                    + ", extra=" + extra);
            return RESULT_SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "Handle memory notice failed.", e);
            return RESULT_FAILED;
        }
    }

    private void persistStateBeforeKill() {
        SharePreferenceUtils.getInstance().flush();
    }

    /**
     * For the kill action this waits up to 500 ms for the cache clear, so System.gc usually runs
     * after the cache has been dropped; other callers post the clear and return immediately.
     */
    private void releaseMemory(boolean fromKill) {
        runOnMainThread(() -> {
            if (appContext != null) {
                Glide.get(appContext).clearMemory();
            }
        }, fromKill ? 500L : 0L);
        if (fromKill) {
            System.gc();
        }
    }

    /**
     * Returns true at once for the binder already linked; otherwise it unlinks the old binder and
     * links the new one. linkToDeath throws RemoteException when the binder is already dead, which
     * leaves remote null and returns false.
     */
    private boolean checkRemote(IBinder binder) {
        synchronized (this) {
            if (remote == binder) {
                return true;
            }
            if (remote != null) {
                try {
                    remote.unlinkToDeath(this, 0);
                } catch (Exception ignore) {
                }
                remote = null;
            }
            try {
                remote = binder;
                binder.linkToDeath(this, 0);
                return true;
            } catch (RemoteException e) {
                remote = null;
                return false;
            }
        }
    }

    private void reply(int nType, int nId, int nResult, Bundle bundle) {
        IBinder target;
        synchronized (this) {
            // remote is read under the lock, but the transaction runs outside it, so the binder
            // call never holds the monitor.
            target = remote;
        }
        if (target == null) {
            return;
        }

        Parcel args = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The parcel carries type, id, result, then a bundle, in that order; a null bundle is
            // sent as an empty one.
            args.writeInt(nType);
            args.writeInt(nId);
            args.writeInt(nResult);
            args.writeBundle(bundle == null ? new Bundle() : bundle);
            target.transact(TRANSACTION_EXCEPTION_REPLY, args, reply, IBinder.FLAG_ONEWAY);
            reply.readException();
        } catch (Exception e) {
            Log.e(TAG, "Reply memory notice failed.", e);
        } finally {
            reply.recycle();
            args.recycle();
        }
    }

    /**
     * Runs the task inline when already on the main thread, whatever the wait. Otherwise it posts
     * and returns when wait is zero or less, or posts and blocks up to wait milliseconds. After a
     * timeout, the posted task still runs later.
     */
    private void runOnMainThread(Runnable runnable, long wait) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (wait <= 0L) {
            mainHandler.post(runnable);
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                runnable.run();
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await(wait, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void binderDied() {
        // After this runs, the next broadcast's checkRemote links its new callback, because remote
        // no longer matches.
        synchronized (this) {
            if (remote != null) {
                try {
                    remote.unlinkToDeath(this, 0);
                } catch (Exception ignore) {
                }
            }
            remote = null;
        }
    }
}
