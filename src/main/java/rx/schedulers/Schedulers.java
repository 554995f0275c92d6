/*
 * Keeps one lazily created Schedulers instance in an atomic reference, whose three h_2 fields come
 * from a config object or, where the config returns null, from g_2 defaults. The static accessors
 * computation, io and newThread fetch that shared instance through a() and pass the matching field
 * to a c_2 call. The reset, shutdown and start methods act on the instance's fields that are i_2
 * instances, and shutdown and start also act on d_2.d under the instance's monitor.
 */
package rx.schedulers;

import L2.c_2;
import L2.f_2;
import L2.g_2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import rx.h_2;
import rx.internal.schedulers.d_2;
import rx.internal.schedulers.e_2;
import rx.internal.schedulers.i_2;
import rx.internal.schedulers.k_2;

public final class Schedulers {

    private final h_2 a;
    private final h_2 b;
    private final h_2 c;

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
     * Each field takes the config value when it is non-null and otherwise a g_2 default: g() feeds
     * a, i() feeds b and j() feeds c.
     */
    private Schedulers() {
        final g_2 config = f_2.c().f();

        h_2 c = config.g();
        if (c != null) {
            a = c;
        } else {
            a = g_2.a();
        }

        c = config.i();
        if (c != null) {
            b = c;
        } else {
            b = g_2.c();
        }

        c = config.j();
        if (c != null) {
            this.c = c;
        } else {
            this.c = g_2.e();
        }
    }


    /**
     * Like io and newThread, the first call here creates the shared instance through a().
     */
    public static h_2 computation() {
        return c_2.f(a().a);
    }

    public static h_2 io() {
        return c_2.j(a().b);
    }

    public static h_2 newThread() {
        return c_2.k(a().c);
    }

    public static h_2 immediate() {
        return e_2.a;
    }

    public static h_2 trampoline() {
        return k_2.a;
    }

    public static h_2 from(Executor executor) {
        return new rx.internal.schedulers.c_2(executor);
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
     * Calls a(), so with no instance installed one is created just to be shut down. d_2.d is
     * handled under the same monitor that b() and c() hold.
     */
    public static void shutdown() {
        Schedulers s = a();
        
        s.b();

        synchronized (s) {
            d_2.d.shutdown();
        }
    }

    public static void start() {
        Schedulers s = a();
        
        s.c();

        synchronized (s) {
            d_2.d.start();
        }
    }

    /**
     * Shuts down only the fields that are i_2 instances and leaves the others untouched.
     */
    synchronized void b() {
        h_2 s = a;
        if (s instanceof i_2) {
            ((i_2)s).shutdown();
        }

        s = b;
        if (s instanceof i_2) {
            ((i_2)s).shutdown();
        }

        s = c;
        if (s instanceof i_2) {
            ((i_2)s).shutdown();
        }
    }

    /**
     * Restarts only the fields that are i_2 instances, mirroring b().
     */
    synchronized void c() {
        h_2 s = a;
        if (s instanceof i_2) {
            ((i_2)s).start();
        }

        s = b;
        if (s instanceof i_2) {
            ((i_2)s).start();
        }

        s = c;
        if (s instanceof i_2) {
            ((i_2)s).start();
        }
    }
}
