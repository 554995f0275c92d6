/*
 * Runs a splash login attempt under a 65-second timeout: fast login first, then one regular login
 * if fast login fails. A finished flag turns every callback that arrives after success, failure,
 * timeout or cancel into a no-op. The listener therefore hears at most one outcome, and cancel
 * reports none.
 */
package top.maxim.im.login.view;

final class SplashLoginCoordinator {

    static final long TIMEOUT_MILLIS = 65000L;

    interface Cancelable {
        void cancel();
    }

    interface ResultCallback {
        void onResult(boolean success);
    }

    interface LoginStarter {
        void start(ResultCallback callback);
    }

    interface TimeoutScheduler {
        Cancelable schedule(Runnable timeoutTask, long delayMillis);
    }

    interface Listener {
        void onSuccess();

        void onFailure();

        void onTimeout();
    }

    private final LoginStarter fastLogin;
    private final LoginStarter regularLogin;
    private final TimeoutScheduler timeoutScheduler;
    private final Listener listener;
    private boolean finished;
    private boolean regularLoginStarted;
    private Cancelable timeout;

    SplashLoginCoordinator(LoginStarter fastLogin, LoginStarter regularLogin,
                           TimeoutScheduler timeoutScheduler, Listener listener) {
        this.fastLogin = fastLogin;
        this.regularLogin = regularLogin;
        this.timeoutScheduler = timeoutScheduler;
        this.listener = listener;
    }

    void start() {
        // A second call, or a call after cancel, does nothing.
        if (finished || timeout != null) {
            return;
        }
        // The timeout is scheduled before fast login starts, so even a synchronous success finds a
        // timeout to cancel.
        timeout = timeoutScheduler.schedule(this::onTimeout, TIMEOUT_MILLIS);
        fastLogin.start(this::onFastLoginResult);
    }

    void cancel() {
        finish();
    }

    private void onFastLoginResult(boolean success) {
        if (finished) {
            return;
        }
        if (success) {
            finishWithSuccess();
            return;
        }
        // Keeps a second fast-login failure report from starting regular login twice.
        if (!regularLoginStarted) {
            regularLoginStarted = true;
            regularLogin.start(this::onRegularLoginResult);
        }
    }

    private void onRegularLoginResult(boolean success) {
        if (finished) {
            return;
        }
        if (success) {
            finishWithSuccess();
        } else {
            finish();
            listener.onFailure();
        }
    }

    private void onTimeout() {
        if (finished) {
            return;
        }
        // Sets the flag directly instead of calling finish, because the timeout task has already
        // run and needs no cancel.
        finished = true;
        listener.onTimeout();
    }

    private void finishWithSuccess() {
        finish();
        listener.onSuccess();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (timeout != null) {
            timeout.cancel();
        }
    }
}
