/*
 * Drives the web tab inside HomeActivity. A configured start page loads, the address bar toggles,
 * and each link or typed address to another host waits on a domain check that is answered with a
 * dialog. The WebView's shadow records the last loaded URL, so a URL that stays unchanged shows
 * that a navigation was held back. The check answers may come later than the call, so settle and
 * awaitDialog sleep and idle the main looper in rounds. The page config is cleared after each test
 * so that no test sees another test's setting.
 */
package top.maxim.im.contact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import top.maxim.im.R;
import top.maxim.im.common.utils.CommonUtils;

/** The web tab as HomeActivity opens it; the domain check goes to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @After
    public void clearConfig() {
        CommonUtils.setAppConfig(WebPageConfig.APP_CONFIG_KEY, null);
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static TextView firstEntry(HomeActivity home) {
        // The content view's first child is the activity layout; the first child of its first
        // child is taken as the first tab entry, so this depends on the layout's order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
    }

    /** A link on the page navigates, as the WebView asks its client first. */
    private static AlertDialog follow(WebView web, String url) throws InterruptedException {
        // true means the client takes the link over and the WebView does not load it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return awaitDialog();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        AlertDialog dialog = null;
        // Up to 100 rounds of about 50 ms each.
        for (int i = 0; i < 100 && (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            settle(1);
        }
        // Reset so the next wait cannot return this same dialog.
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void configuredPageLoadsAndForeignHostsAreChecked() throws Exception {
        CommonUtils.setAppConfig(WebPageConfig.APP_CONFIG_KEY, "https://portal.chat.test/start");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView webEntry = firstEntry(home);
        assertEquals(home.getString(R.string.home_web), webEntry.getText().toString());
        webEntry.performClick();
        settle(2);
        WebFragment fragment = (WebFragment) home.getFragmentManager().findFragmentById(R.id.home_web_container);
        View tab = fragment.getView();
        WebView web = tab.findViewById(R.id.webview);
        assertEquals("https://portal.chat.test/start", shadowOf(web).getLastLoadedUrl());

        View urlBar = tab.findViewById(R.id.url_bar);
        // Starts hidden; each call flips the bar between visible and gone.
        fragment.toggleUrlVisibility();
        assertEquals(View.VISIBLE, urlBar.getVisibility());
        fragment.toggleUrlVisibility();
        assertEquals(View.GONE, urlBar.getVisibility());

        // Declining the warning leaves the current page; the next attempt asks again.
        follow(web, "https://warn.test/page").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(1);
        AlertDialog warning = follow(web, "https://warn.test/page");
        // While the warning is open, the start page is still the last URL loaded.
        assertEquals("https://portal.chat.test/start", shadowOf(web).getLastLoadedUrl());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        // Accepting the warning loads the link.
        assertEquals("https://warn.test/page", shadowOf(web).getLastLoadedUrl());

        AlertDialog blocked = follow(web, "https://blocked.test/");
        // For blocked.test the positive button only closes the dialog; the page stays on the last
        // allowed URL.
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        assertEquals("https://warn.test/page", shadowOf(web).getLastLoadedUrl());

        EditText address = tab.findViewById(R.id.url_et);
        address.setText("https://blocked.test/casino");
        // An address typed into the bar goes through the same check as a link.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);
        assertEquals("https://warn.test/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void checkAnsweredAfterTheTabIsGoneIsDropped() throws Exception {
        CommonUtils.setAppConfig(WebPageConfig.APP_CONFIG_KEY, "https://portal.chat.test/start");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        firstEntry(controller.get()).performClick();
        settle(2);
        WebView web = controller.get().findViewById(R.id.webview);
        // Starts a check, then destroys the activity before the answer arrives.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://blocked.test/"));
        controller.pause().stop().destroy();
        // About a second for the answer to come back; no dialog may appear for the dead tab.
        settle(20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noneHidesTheWebEntry() {
        CommonUtils.setAppConfig(WebPageConfig.APP_CONFIG_KEY, "none");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With none, the first entry is some other tab.
        assertTrue(!home.getString(R.string.home_web).equals(firstEntry(home).getText().toString()));
    }
}
