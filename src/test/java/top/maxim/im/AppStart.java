/*
 * Prepares two users, then drives the app screen by screen. Each screen is built from the intent
 * the previous one started, until none is started. At every screen, report() draws the view tree
 * to a 480 by 800 PNG and prints its texts. Home and login screens are also operated: login is
 * filled in and submitted, and on home the last entry is clicked.
 */
package top.maxim.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import im.floo.floolib.BMXClient;
import top.maxim.im.login.view.SplashActivity;

/**
 * The README's start command: runs the app from its launcher under Robolectric with the stand-ins,
 * agrees to the consent dialog, logs in as a user made in the SDK stand-in with one contact, opens
 * the chat with that contact from the home screen, and prints and screenshots (target/screens/)
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String USER = "demo";

    private static final String CONTACT = "friend";

    private static final String PASSWORD = "demo123";

    @Test
    public void start() throws Exception {
        BMXClient client = BMXClient.getInstance();
        // The contact signs in only to learn its user id. The demo user then adds it to the roster
        // and signs out, so the app starts without a session.
        client.signUpNewUser(USER, PASSWORD);
        client.signUpNewUser(CONTACT, PASSWORD);
        client.signInByName(CONTACT, PASSWORD);
        long contactId = client.getUserId();
        client.signInByName(USER, PASSWORD);
        client.getRosterService().apply(contactId, "");
        client.signOut();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Null when no dialog was shown; the walk then continues from the splash as it is.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null) {
            report("ConsentDialog", consent.getWindow().getDecorView());
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the agree button posted, so the splash has started its next screen
            // before the loop asks for it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((screen = next(screen)) != null) {
            String name = screen.getClass().getSimpleName();
            // The screen's root view is the first child of the content frame.
            ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            if (name.equals("HomeActivity")) {
                // The last entry is the chat with the contact, listed once the roster is read.
                settle();
                report(name, screen.getWindow().getDecorView());
                ViewGroup entries = (ViewGroup) form.getChildAt(0);
                // Clicking the last entry starts the chat, which the next turn of the loop picks
                // up.
                entries.getChildAt(entries.getChildCount() - 1).performClick();
                continue;
            }
            report(name, screen.getWindow().getDecorView());
            // The form must hold the name field, the password field and the submit button as its
            // first three children, in that order.
            if (name.equals("LoginActivity")) {
                ((EditText) form.getChildAt(0)).setText(USER);
                ((EditText) form.getChildAt(1)).setText(PASSWORD);
                form.getChildAt(2).performClick();
                settle();
            }
        }
    }

    /**
     * Runs posted main-thread work, waits 500 ms for work on other threads to post its results
     * back, then runs those as well.
     */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the current screen started nothing, which ends the walk.
     */
    private static Activity next(Activity current) {
        Intent intent = shadowOf(current).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity screen = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The exact 480 by 800 measure and layout give every screen the same size before drawing. The
     * PNG is named after the screen, so a later screen of the same class overwrites it.
     */
    private static void report(String name, View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + name + " -> " + file + " | " + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Empty texts are skipped, and texts longer than 40 characters are cut; a 50-character
        // text prints as its first 40 characters plus "...".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            texts.append('[').append(text.length() > 40 ? text.substring(0, 40) + "..." : text).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
