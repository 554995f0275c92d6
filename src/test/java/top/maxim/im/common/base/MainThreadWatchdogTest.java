package top.maxim.im.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import top.maxim.im.common.utils.AppContextUtils;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.login.view.LoginActivity;

/**
 * The watchdog installs once per process, on the first application, so pom.xml runs this class in
 * a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainThreadWatchdogTest.LaterLaunch.class)
public class MainThreadWatchdogTest {

    /** The app started again after the user agreed on an earlier launch. */
    public static class LaterLaunch extends MaximApplication {
        @Override
        public void onCreate() {
            AppContextUtils.setAppContext(this);
            SharePreferenceUtils.getInstance().putProtocolDialogStatus(true);
            super.onCreate();
        }
    }

    @Test
    public void hangWhileAScreenIsInFrontWritesAReportIntoTheSdkLogFolder() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        File logDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data_dir/flooLog");
        assertTrue(logDir.isDirectory());
        // The main (test) thread stays busy while the clock moves on, as in a hang.
        String[] reports = new String[0];
        for (int i = 0; i < 100 && reports.length == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
            reports = logDir.list((dir, name) -> name.endsWith(".log"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(new File(logDir, reports[0]).toPath()));
        assertTrue(report, report.contains("activity=" + LoginActivity.class.getName()));
    }
}
