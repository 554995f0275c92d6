/*
 * Runs one task on a worker from each of three schedulers and waits for all of them. It also
 * checks that Schedulers.from runs work on the given executor's thread.
 */
package rx.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {

    @Test
    public void ioComputationAndExecutorRunWork() throws Exception {
        // The thread name is fixed so the task can prove where it ran.
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "given-executor"));
        Scheduler[] schedulers = {Schedulers.io(), Schedulers.computation(), Schedulers.from(executor)};
        CountDownLatch done = new CountDownLatch(schedulers.length);
        // A one-element array, because the lambda cannot assign a local variable.
        String[] executorThread = new String[1];
        for (Scheduler scheduler : schedulers) {
            Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(() -> {
                // Compared by reference to pick out the executor-backed scheduler.
                if (scheduler == schedulers[2]) {
                    executorThread[0] = Thread.currentThread().getName();
                }
                done.countDown();
                worker.unsubscribe();
            });
        }
        // Fails if any task has not run within 5 seconds; only then is the thread name checked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("given-executor", executorThread[0]);
        executor.shutdown();
    }
}
