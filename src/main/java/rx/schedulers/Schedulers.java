/*
 * Keeps one lazily created Schedulers instance in an atomic reference, whose three Scheduler fields
 * come from the schedulers hook or, where the hook returns null, from RxJavaSchedulersHook
 * defaults. The static accessors computation, io and newThread fetch that shared instance through
 * a() and pass the matching field to an RxJavaHooks call. The reset, shutdown and start methods act
 * on the instance's fields that are SchedulerLifecycle instances, and shutdown and start also act
 * on GenericScheduledExecutorService.INSTANCE under the instance's monitor.
 */
package rx.schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.internal.schedulers.ExecutorScheduler;
import rx.internal.schedulers.GenericScheduledExecutorService;
import rx.internal.schedulers.ImmediateScheduler;
import rx.internal.schedulers.SchedulerLifecycle;
import rx.internal.schedulers.TrampolineScheduler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;

public final class Schedulers {

    private final Scheduler a;
    private final Scheduler b;
    private final Scheduler c;

    private static final AtomicReference d = new AtomicReference<Schedulers>();

    /**
     * Returns the installed instance or races to install a new one with compare-and-set, so
     * concurrent first callers all get the same object. A thread that loses the race shuts down
     * the fields of the instance it built and loops to read the winner.
     */
    private static Schedulers a() {
        for (; ; ) {
            Schedulers current = (Schedulers) d.get();
            if (current != null) {
                return current;
            }
            current = new Schedulers();
            if (d.compareAndSet(null, current)) {
                return current;
            }
            // Another thread installed its instance first; release the one created here.
            current.b();
        }
    }

    /**
     * Each field takes the hook's value when it is non-null and otherwise an RxJavaSchedulersHook
     * default: getComputationScheduler() feeds a, getIOScheduler() feeds b and
     * getNewThreadScheduler() feeds c.
     */
    private Schedulers() {
        final RxJavaSchedulersHook config = RxJavaPlugins.getInstance().getSchedulersHook();

        Scheduler c = config.getComputationScheduler();
        if (c != null) {
            a = c;
        } else {
            a = RxJavaSchedulersHook.createComputationScheduler();
        }

        c = config.getIOScheduler();
        if (c != null) {
            b = c;
        } else {
            b = RxJavaSchedulersHook.createIoScheduler();
        }

        c = config.getNewThreadScheduler();
        if (c != null) {
            this.c = c;
        } else {
            this.c = RxJavaSchedulersHook.createNewThreadScheduler();
        }
    }


    /**
     * Like io and newThread, the first call here creates the shared instance through a().
     */
    public static Scheduler computation() {
        return RxJavaHooks.onComputationScheduler(a().a);
    }

    public static Scheduler io() {
        return RxJavaHooks.onIOScheduler(a().b);
    }

    public static Scheduler newThread() {
        return RxJavaHooks.onNewThreadScheduler(a().c);
    }

    public static Scheduler immediate() {
        return ImmediateScheduler.INSTANCE;
    }

    public static Scheduler trampoline() {
        return TrampolineScheduler.INSTANCE;
    }

    public static Scheduler from(Executor executor) {
        return new ExecutorScheduler(executor);
    }

    public static TestScheduler test() {
        return new TestScheduler();
    }

    /**
     * After clearing, the next accessor call builds a fresh instance from the config as it is
     * then. Only the removed instance's fields are shut down.
     */
    public static void reset() {
        Schedulers s = (Schedulers) d.getAndSet(null);
        if (s != null) {

            s.b();
        }
    }

    /**
     * Calls a(), so with no instance installed one is created just to be shut down.
     * GenericScheduledExecutorService.INSTANCE is handled under the same monitor that b() and c()
     * hold.
     */
    public static void shutdown() {
        Schedulers s = a();
        
        s.b();

        synchronized (s) {
            GenericScheduledExecutorService.INSTANCE.shutdown();
        }
    }

    public static void start() {
        Schedulers s = a();
        
        s.c();

        synchronized (s) {
            GenericScheduledExecutorService.INSTANCE.start();
        }
    }

    /**
     * Shuts down only the fields that are SchedulerLifecycle instances and leaves the others
     * untouched.
     */
    synchronized void b() {
        Scheduler s = a;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }

        s = b;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }

        s = c;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }
    }

    /**
     * Restarts only the fields that are SchedulerLifecycle instances, mirroring b().
     */
    synchronized void c() {
        Scheduler s = a;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }

        s = b;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }

        s = c;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }
    }
}
