/*
 * Drives the launcher screen end to end under Robolectric. Each launch test stores consent and
 * login details, starts SplashActivity, answers the consent dialog if one shows, and reads which
 * screen the splash starts next. The tests cover three launches: a first launch that must agree
 * and register a push token, a stored token that signs in even with a wrong stored password, and
 * an unknown user who lands on the login screen. A fourth test checks that a crash on a worker
 * thread reaches the files under files/log. The client and the push manager come from getInstance
 * calls, and each test signs up its own user name.
 */
package top.maxim.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import im.floo.floolib.BMXClient;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.contact.view.HomeActivity;
import top.maxim.im.login.view.LoginActivity;
import top.maxim.im.login.view.SplashActivity;
import top.maxim.im.push.PushClientMgr;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher with stored login details; agrees to the consent dialog if it shows. */
    private static String launch(boolean consented, String name, String password) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
        prefs.putProtocolDialogStatus(consented);
        prefs.putUserName(name);
        prefs.putUserPwd(password);
        // Flushed before the activity is built, so the splash screen reads these values when it
        // starts.
        prefs.flush();
        // setup() takes the activity through create, start, resume and visible, so any consent
        // dialog already exists when it returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog must show exactly when consent was not yet stored: consented=true expects none,
        // false expects one.
        assertEquals(consented, consent == null);
        if (consent != null) {
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the tasks queued on the main thread after the click or launch, so the splash
        // screen's next start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Whichever path was taken, consent must be stored as true afterwards.
        assertTrue(prefs.getProtocolDialogStatus());
        // Throws if the splash started no activity, which fails the test.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchAgreesRegistersPushAndKnownUserReachesHome() {
        BMXClient.getInstance().signUpNewUser("start_known", "secret");
        // Clearing the token first means the later not-null check shows that this launch
        // registered one.
        PushClientMgr.setPushToken(null);
        assertEquals(HomeActivity.class.getName(), launch(false, "start_known", "secret"));
        assertNotNull(PushClientMgr.getPushToken());
        // The app's token must equal the one the client holds, so registration hands it on to the
        // client.
        assertEquals(PushClientMgr.getPushToken(), BMXClient.getInstance().getPushToken());
    }

    @Test
    public void storedTokenLogsInFastWithoutThePassword() {
        BMXClient.getInstance().signUpNewUser("start_token", "secret");
        BMXClient.getInstance().signInByName("start_token", "secret");
        // Only the token is kept; the launch then gets the wrong password, so reaching
        // HomeActivity shows the token was used to sign in.
        SharePreferenceUtils.getInstance().putToken(BMXClient.getInstance().getToken());
        BMXClient.getInstance().signOut();
        assertEquals(HomeActivity.class.getName(), launch(true, "start_token", "wrong"));
    }

    @Test
    public void failedLoginLandsOnLoginScreen() {
        // This name was never signed up, so the sign-in fails.
        assertEquals(LoginActivity.class.getName(), launch(true, "start_nobody", "wrong"));
    }

    @Test
    public void uncaughtExceptionWritesCrashLineToAppLog() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom on worker");
        }, "crash-worker");
        // Read before the worker starts; the test expects this process default handler to write
        // the crash into files/log.
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        // The worker's exception is passed to that handler directly, so the test does not depend
        // on the JVM's fallback to the default handler.
        thread.setUncaughtExceptionHandler((t, e) -> {
            try {
                app.uncaughtException(t, e);
            } catch (Throwable ignored) {
                // the previous handler (the test runner's) may rethrow
            }
        });
        thread.start();
        // join() returns only after the handler has run, so the log is complete before it is read.
        thread.join();
        StringBuilder log = new StringBuilder();
        // listFiles() returns null if the log folder is absent, and the loop then throws, failing
        // the test.
        for (File file : new File(RuntimeEnvironment.getApplication().getFilesDir(), "log").listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath())));
        }
        // The log line must name both the exception message and the thread it came from.
        assertTrue(log.toString(), log.toString().contains("boom on worker"));
        assertTrue(log.toString(), log.toString().contains("crash-worker"));
    }
}
