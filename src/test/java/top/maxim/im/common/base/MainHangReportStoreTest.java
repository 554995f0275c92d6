/*
 * Checks that MainHangReportStore writes hang reports into a folder, removes leftover temporary
 * files, keeps only the newest reports up to its limit, and gives each report a distinct name even
 * when two share a timestamp. A folder that does not exist gets no file.
 */
package top.maxim.im.common.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainHangReportStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsNewestReportsAndSeparatesSameMillisecond() throws Exception {
        File dir = folder.getRoot();
        // A leftover .tmp file; the final listing holds only the two reports, so the store has
        // removed it.
        File stale = new File(dir, "main-hang-old.log.tmp");
        Files.write(stale.toPath(), new byte[]{1});
        // Keeps at most two reports.
        MainHangReportStore store = new MainHangReportStore(dir, 2);

        File first = store.write(1_000_000L, "first");
        // Same timestamp as first, so the name gets -1 before .log instead of replacing the first
        // file.
        File twin = store.write(1_000_000L, "twin\n");
        // null text gives an empty file whose modification time is set to the report timestamp.
        File newest = store.write(2_000_000L, null);

        assertEquals(first.getName().replace(".log", "-1.log"), twin.getName());
        String[] left = dir.list();
        Arrays.sort(left);
        String[] expected = {newest.getName(), first.getName()};
        Arrays.sort(expected);
        // Of three reports with a limit of two, first and newest remain, so twin was the one
        // removed.
        assertArrayEquals(expected, left);
        // Text without a trailing line break gets the platform line separator appended.
        assertEquals("first" + System.lineSeparator(), new String(Files.readAllBytes(first.toPath())));
        assertEquals(0, newest.length());
        assertEquals(2_000_000L, newest.lastModified());
    }

    @Test
    public void missingDirectoryWritesNothing() {
        // write returns null and does not create the folder.
        assertNull(new MainHangReportStore(new File(folder.getRoot(), "absent"), 3).write(1L, "x"));
    }
}
