/*
 * Keeps one lazily created Schedulers instance in an atomic reference, whose three Scheduler fields
 * come from the schedulers hook or, where the hook returns null, from RxJavaSchedulersHook
 * defaults. The static accessors computation, io and newThread fetch that shared instance through
 * getInstance() and pass the matching field to an RxJavaHooks call. The reset, shutdown and start
 * methods act on the instance's fields that are SchedulerLifecycle instances, and shutdown and
 * start also act on GenericScheduledExecutorService.INSTANCE under the instance's monitor.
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

    private final Scheduler computationScheduler;
    private final Scheduler ioScheduler;
    private final Scheduler newThreadScheduler;

    private static final AtomicReference<Schedulers> INSTANCE = new AtomicReference<>();

    /**
     * Returns the installed instance or races to install a new one with compare-and-set, so
     * concurrent first callers all get the same object. A thread that loses the race shuts down
     * the fields of the instance it built and loops to read the winner.
     */
    private static Schedulers getInstance() {
        for (; ; ) {
            Schedulers current = INSTANCE.get();
            if (current != null) {
                return current;
            }
            current = new Schedulers();
            if (INSTANCE.compareAndSet(null, current)) {
                return current;
            }
            // Another thread installed its instance first; release the one created here.
            current.shutdownInstance();
        }
    }

    /**
     * Each field takes the hook's value when it is non-null and otherwise an RxJavaSchedulersHook
     * default: getComputationScheduler() feeds computationScheduler, getIOScheduler() feeds
     * ioScheduler and getNewThreadScheduler() feeds newThreadScheduler.
     */
    private Schedulers() {
        final RxJavaSchedulersHook config = RxJavaPlugins.getInstance().getSchedulersHook();

        Scheduler scheduler = config.getComputationScheduler();
        if (scheduler != null) {
            computationScheduler = scheduler;
        } else {
            computationScheduler = RxJavaSchedulersHook.createComputationScheduler();
        }

        scheduler = config.getIOScheduler();
        if (scheduler != null) {
            ioScheduler = scheduler;
        } else {
            ioScheduler = RxJavaSchedulersHook.createIoScheduler();
        }

        scheduler = config.getNewThreadScheduler();
        if (scheduler != null) {
            newThreadScheduler = scheduler;
        } else {
            newThreadScheduler = RxJavaSchedulersHook.createNewThreadScheduler();
        }
    }


    /**
     * Like io and newThread, the first call here creates the shared instance through getInstance().
     */
    public static Scheduler computation() {
        return RxJavaHooks.onComputationScheduler(getInstance().computationScheduler);
    }

    public static Scheduler io() {
        return RxJavaHooks.onIOScheduler(getInstance().ioScheduler);
    }

    public static Scheduler newThread() {
        return RxJavaHooks.onNewThreadScheduler(getInstance().newThreadScheduler);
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
        Schedulers s = INSTANCE.getAndSet(null);
        if (s != null) {
            s.shutdownInstance();
        }
    }

    /**
     * Calls getInstance(), so with no instance installed one is created just to be shut down.
     * GenericScheduledExecutorService.INSTANCE is handled under the same monitor that
     * shutdownInstance() and startInstance() hold.
     */
    public static void shutdown() {
        Schedulers s = getInstance();
        s.shutdownInstance();

        synchronized (s) {
            GenericScheduledExecutorService.INSTANCE.shutdown();
        }
    }

    public static void start() {
        Schedulers s = getInstance();
        s.startInstance();

        synchronized (s) {
            GenericScheduledExecutorService.INSTANCE.start();
        }
    }

    /**
     * Shuts down only the fields that are SchedulerLifecycle instances and leaves the others
     * untouched.
     */
    synchronized void shutdownInstance() {
        Scheduler s = computationScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }

        s = ioScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }

        s = newThreadScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).shutdown();
        }
    }

    /**
     * Restarts only the fields that are SchedulerLifecycle instances, mirroring shutdownInstance().
     */
    synchronized void startInstance() {
        Scheduler s = computationScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }

        s = ioScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }

        s = newThreadScheduler;
        if (s instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle)s).start();
        }
    }
}
