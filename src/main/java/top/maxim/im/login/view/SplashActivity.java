/*
 * Runs the login only after the protocol dialog calls back into login(). login() first aligns the
 * SDK app id with the stored one. It then builds a SplashLoginCoordinator from two sign-in
 * actions, a main-thread timeout scheduler and a listener, and starts it. Every listener outcome
 * goes through open(), which starts the next screen and finishes this one. onDestroy cancels the
 * same coordinator.
 */
package top.maxim.im.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import im.floo.floolib.BMXClient;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.UserManager;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.contact.view.HomeActivity;

/**
 * Launcher: asks for consent, picks the app id, then logs in with the stored token or the stored
 * user name and password. Success opens home; failure or timeout opens the login screen.
 */
public class SplashActivity extends Activity {

    /**
     * Bound to the main looper, so the timeout task runs on the UI thread and can open a screen
     * directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the dialog callback has run login(); onDestroy checks for that.
     */
    private SplashLoginCoordinator mCoordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProtocolDialogHelper.showProtocolDialog(this, this::login);
    }

    private void login() {
        final SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
        String currentAppId = BMXClient.getInstance().getAppId();
        String targetAppId = AccountSwitchAppIdPlan.resolveTargetAppId(prefs.getAppId(), currentAppId);
        // The SDK app id is changed only when the plan says the stored and current ids call for
        // it, and always before the sign-in actions are built.
        if (AccountSwitchAppIdPlan.shouldSwitchBeforeLogin(currentAppId, targetAppId)) {
            BMXClient.getInstance().setAppId(targetAppId);
        }
        // Each sign-in lambda maps the SDK result code to a boolean through BaseManager.bmxFinish
        // before calling back. The prefs values are read when the action runs, not when the
        // coordinator is built.
        mCoordinator = new SplashLoginCoordinator(
                callback -> UserManager.getInstance().fastSignInByName(prefs.getUserName(),
                        prefs.getToken(), code -> callback.onResult(BaseManager.bmxFinish(code))),
                callback -> UserManager.getInstance().signInByName(prefs.getUserName(),
                        prefs.getUserPwd(), code -> callback.onResult(BaseManager.bmxFinish(code))),
                (timeoutTask, delayMillis) -> {
                    // Schedules the timeout and returns a canceller that removes that same task
                    // from mHandler.
                    mHandler.postDelayed(timeoutTask, delayMillis);
                    return () -> mHandler.removeCallbacks(timeoutTask);
                },
                new SplashLoginCoordinator.Listener() {
                    @Override
                    public void onSuccess() {
                        // Stores the name and password again once a sign-in has succeeded.
                        LoginActivity.saveLogin(prefs.getUserName(), prefs.getUserPwd());
                        open(HomeActivity.class);
                    }

                    @Override
                    public void onFailure() {
                        open(LoginActivity.class);
                    }

                    @Override
                    public void onTimeout() {
                        open(LoginActivity.class);
                    }
                });
        mCoordinator.start();
    }

    /**
     * finish() takes the splash off the back stack, so pressing back on the next screen does not
     * return here.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before login() has run.
        if (mCoordinator != null) {
            mCoordinator.cancel();
        }
        super.onDestroy();
    }
}
