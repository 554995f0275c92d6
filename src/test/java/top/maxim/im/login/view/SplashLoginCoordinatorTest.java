/*
 * Drives SplashLoginCoordinator with fakes for its fast login, regular login, timer and listener,
 * so each test decides when answers and the timeout arrive. Both login fakes record every
 * ResultCallback they are handed. The timer fake keeps the task and delay and returns a cancel
 * action that only sets timeoutCanceled. The listener appends each outcome to outcomes. Tests then
 * check that one outcome is reported and that later answers are dropped.
 */
package top.maxim.im.login.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SplashLoginCoordinatorTest {

    /**
     * Every reported outcome in order; tests compare the whole list, so a second report would fail
     * them.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final List<SplashLoginCoordinator.ResultCallback> fastCalls = new ArrayList<>();
    private final List<SplashLoginCoordinator.ResultCallback> regularCalls = new ArrayList<>();
    private Runnable timeoutTask;
    private long timeoutDelay;
    private boolean timeoutCanceled;

    private SplashLoginCoordinator coordinator() {
        return new SplashLoginCoordinator(fastCalls::add, regularCalls::add,
                (task, delay) -> {
                    timeoutTask = task;
                    timeoutDelay = delay;
                    // The lambda returned here is what the coordinator gets for cancelling.
                    // Calling it only sets timeoutCanceled, so tests can still run timeoutTask
                    // afterwards.
                    return () -> timeoutCanceled = true;
                },
                new SplashLoginCoordinator.Listener() {
                    @Override
                    public void onSuccess() {
                        outcomes.add("success");
                    }

                    @Override
                    public void onFailure() {
                        outcomes.add("failure");
                    }

                    @Override
                    public void onTimeout() {
                        outcomes.add("timeout");
                    }
                });
    }

    @Test
    public void timeoutWinsAndLateAnswersAreIgnored() {
        SplashLoginCoordinator coordinator = coordinator();
        coordinator.start();
        // A second start must not begin another fast login; the size check below expects exactly
        // one.
        coordinator.start();
        assertEquals(1, fastCalls.size());
        assertEquals(SplashLoginCoordinator.TIMEOUT_MILLIS, timeoutDelay);
        // The timeout fires before any login answer and becomes the outcome; the late true answer
        // that follows must add nothing.
        timeoutTask.run();
        fastCalls.get(0).onResult(true);
        assertEquals(List.of("timeout"), outcomes);
    }

    @Test
    public void failedFastLoginStartsRegularLoginOnceAndItsFailureIsReported() {
        SplashLoginCoordinator coordinator = coordinator();
        coordinator.start();
        fastCalls.get(0).onResult(false);
        // A duplicate failure from the fast login must not start a second regular login.
        fastCalls.get(0).onResult(false);
        assertEquals(1, regularCalls.size());
        regularCalls.get(0).onResult(false);
        // Running the timeout after the regular login failed checks that a settled outcome is not
        // followed by a timeout report.
        timeoutTask.run();
        assertEquals(List.of("failure"), outcomes);
        assertEquals(true, timeoutCanceled);
    }

    @Test
    public void cancelReportsNothing() {
        SplashLoginCoordinator coordinator = coordinator();
        coordinator.start();
        // After cancel, the success answer must be dropped and the timer cancelled.
        coordinator.cancel();
        fastCalls.get(0).onResult(true);
        assertEquals(List.of(), outcomes);
        assertEquals(true, timeoutCanceled);
    }
}
