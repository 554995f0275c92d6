/*
 * Writes each log message to logcat and, when a file location is known, appends it to a text file
 * named app.log. log() is the single path for every level: it turns a null message into an empty
 * string and appends any stack trace. It then prints to logcat, picks a default directory through
 * ensureInitialized if none is set yet, and appends one formatted line. The file reference is
 * shared static state set by init, and file writes are serialized on LOCK.
 */
package top.maxim.im.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLogger {
    private static final Object LOCK = new Object();
    private static File sLogFile;

    private static final String LOG_FILE_NAME = "app.log";
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized block in
     * appendToFile, which stops concurrent callers from corrupting each other's timestamps.
     */
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private AppLogger() {
        // Utility class; no instances.
    }

    /**
     * A null or empty rootDir leaves any earlier log file in place. A failed mkdirs is ignored;
     * the file writes that follow then throw an IOException, which appendToFile reports to logcat
     * only.
     */
    public static void init(String rootDir) {
        if (TextUtils.isEmpty(rootDir)) {
            return;
        }
        File root = new File(rootDir);
        if (!root.exists()) {
            //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        }

        // sLogFile is assigned before the i() call, so this init line already reaches the file and
        // ensureInitialized does not call init a second time.
        sLogFile = new File(root, LOG_FILE_NAME);
        i("AppLogger", "init path=" + sLogFile.getAbsolutePath());
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void log(int level, String tag, String msg, Throwable tr) {
        String message = msg;
        if (message == null) {
            message = "";
        }
        if (tr != null) {
            message = message + '\n' + getStackTrace(tr);
        }

        Log.println(level, tag, message);

        // Logcat gets the message even when no file can be resolved; without a prior init and
        // without an app context, the file write is skipped and tried again on the next call.
        ensureInitialized();
        appendToFile(level, tag, message);
    }

    private static void ensureInitialized() {
        if (sLogFile != null) {
            return;
        }
        if (AppContextUtils.getAppContext() == null) {
            return;
        }
        // Default location is filesDir/data_dir/app.log, used only when no earlier init call has
        // set a directory.
        String path = AppContextUtils.getAppContext().getFilesDir().getPath()
                + "/data_dir";
        init(path);
    }

    private static void appendToFile(int level, String tag, String msg) {
        File file = sLogFile;
        if (file == null) {
            return;
        }
        synchronized (LOCK) {
            Writer writer = null;
            try {
                // Opened in append mode and closed for each message, so nothing stays buffered
                // between calls; a written line reads like "<timestamp> I/AppLogger: init
                // path=...".
                writer = new FileWriter(file, true);
                writer.write(TIME_FORMAT.format(new Date()));
                writer.write(' ');
                writer.write(levelToString(level));
                writer.write('/');
                writer.write(tag);
                writer.write(':');
                writer.write(' ');
                writer.write(msg);
                writer.write('\n');
            } catch (IOException e) {
                Log.e("AppLogger", "appendToFile failed", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                        // ignore
                    }
                }
            }
        }
    }

    private static String levelToString(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Levels outside the six logcat priorities are written as their number, e.g. level
                // 9 becomes "9".
                return String.valueOf(level);
        }
    }

    private static String getStackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

}
