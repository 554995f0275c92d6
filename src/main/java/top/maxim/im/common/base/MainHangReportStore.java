/*
 * Writes text reports into one directory under timestamp-based names and keeps only the newest
 * maxReportCount of them. write() first removes leftover temporary files, then picks an unused
 * name and writes the content to a ".tmp" sibling. It then renames that file into place, sets its
 * modification time to the report timestamp and deletes the oldest reports past the limit. write
 * is synchronized per store instance, and every failure is logged and returned as null.
 */
package top.maxim.im.common.base;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

final class MainHangReportStore {

    private static final String TAG = "MainHangReportStore";

    private static final String FILE_PREFIX = "main-hang-";

    private static final String FILE_SUFFIX = ".log";

    private final File logDirectory;

    private final int maxReportCount;

    MainHangReportStore(File logDirectory, int maxReportCount) {
        this.logDirectory = logDirectory;
        this.maxReportCount = maxReportCount;
    }

    /**
     * Removes "main-hang-*.log.tmp" files left behind by earlier writes that did not finish. When
     * listFiles returns null because the directory can't be read, nothing happens.
     */
    private void deleteStaleTemporaryFiles() {
        File[] files = logDirectory.listFiles(file -> {
            String name = file.getName();
            return file.isFile()
                    && name.startsWith(FILE_PREFIX)
                    && name.endsWith(FILE_SUFFIX + ".tmp");
        });
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!file.delete()) {
                Log.w(TAG, "Unable to delete stale temporary hang report " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Names follow "main-hang-yyyyMMdd-HHmmss-SSS.log" in the default time zone. On a collision
     * the suffixes -1, -2 and so on are tried, so two reports in the same millisecond become
     * base.log and base-1.log.
     */
    private File nextAvailableFile(long timestamp) {
        String datePart = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US)
                .format(new Date(timestamp));
        String baseName = FILE_PREFIX + datePart;
        File file = new File(logDirectory, baseName + FILE_SUFFIX);
        int duplicateIndex = 1;
        while (file.exists()) {
            file = new File(logDirectory, baseName + "-" + duplicateIndex + FILE_SUFFIX);
            duplicateIndex++;
        }
        return file;
    }

    /**
     * Temporary files don't match because they end in ".tmp". Newest files come first by
     * modification time, with ties broken by name in descending order. With a limit of 5 and 7
     * reports, sorted positions 5 and 6 are deleted.
     */
    private void trimOldReports() {
        File[] files = logDirectory.listFiles(file -> {
            String name = file.getName();
            return file.isFile()
                    && name.startsWith(FILE_PREFIX)
                    && name.endsWith(FILE_SUFFIX);
        });
        if (files == null || files.length <= maxReportCount) {
            return;
        }

        Arrays.sort(files, (left, right) -> {
            int result = Long.compare(right.lastModified(), left.lastModified());
            if (result == 0) {
                return right.getName().compareTo(left.getName());
            }
            return result;
        });

        for (int i = maxReportCount; i < files.length; i++) {
            if (!files[i].delete()) {
                Log.w(TAG, "Unable to delete old hang report " + files[i].getAbsolutePath());
            }
        }
    }

    /**
     * Null content yields an empty file. Otherwise a platform line separator is added only when
     * the text doesn't already end with "\n". Closing the writer flushes the buffer.
     */
    private static void writeFully(File file, String content) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(file),
                        StandardCharsets.UTF_8))) {
            writer.write(content == null ? "" : content);
            if (content != null && !content.endsWith("\n")) {
                writer.newLine();
            }
        }
    }

    /**
     * Returns null when the directory is missing, the write throws or the rename fails. The
     * finally block removes the temporary file if it still exists, which is the case only when the
     * rename didn't happen.
     */
    synchronized File write(long timestamp, String content) {
        if (logDirectory == null || !logDirectory.isDirectory()) {
            return null;
        }

        deleteStaleTemporaryFiles();
        File target = nextAvailableFile(timestamp);
        File temporary = new File(logDirectory, target.getName() + ".tmp");
        try {
            writeFully(temporary, content);
            if (!temporary.renameTo(target)) {
                Log.w(TAG, "Unable to move hang report to " + target.getAbsolutePath());
                return null;
            }
            // Setting the time before trimming makes the trim order this report by its own
            // timestamp; the boolean result is ignored.
            target.setLastModified(timestamp);
            trimOldReports();
            return target;
        } catch (IOException ex) {
            Log.w(TAG, "Unable to write main thread hang report", ex);
            return null;
        } finally {
            if (temporary.exists() && !temporary.delete()) {
                Log.w(TAG, "Unable to delete temporary hang report " + temporary.getAbsolutePath());
            }
        }
    }
}
