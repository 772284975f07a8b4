/*
 * Exercises the logging helpers inside a JUnit temporary folder. It covers file names built from a
 * base path and a rotation period, stack trace text with causes, level filtering in FileLogger,
 * and size-based rotation in RollingFileWriter. The expected names are computed from the current
 * date and calendar at run time.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoggingTest {
    /**
     * Written lines and stack trace text end in the platform separator, so the expected strings
     * are built with it.
     */
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileNamesCarryTheRotationPeriod() throws Exception {
        String dir = tmp.getRoot().getAbsolutePath();
        String base = dir + File.separator + "logs" + File.separator + "app";
        LocalDate d = LocalDate.now();
        // The daily suffix uses unpadded numbers: month 3 and day 7 give _3_7, not _03_07.
        String daily = base + "_" + d.getYear() + "_" + d.getMonthValue() + "_" + d.getDayOfMonth();
        assertEquals(daily + ".log", FileLogger.buildFileName(base + ".log", 1));
        assertEquals(base + "_Week_" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + ".log", FileLogger.buildFileName(base + ".log", 2));
        assertEquals(base + "_" + d.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ".log", FileLogger.buildFileName(base + ".log", 3));
        // Period 9 is outside 1 to 3 and still gets the daily name.
        assertEquals(daily + ".log", FileLogger.buildFileName(base + ".log", 9));
        // Without a .log extension the date suffix goes at the very end and no extension is added.
        // Empty and null bases both give an empty name.
        assertEquals(daily, FileLogger.buildFileName(base, 1));
        assertEquals("", FileLogger.buildFileName("", 1));
        assertEquals("", FileLogger.buildFileName(null, 1));
    }

    @Test
    public void stackTracesShowCausesSharedFramesAndCycles() {
        Exception root = new Exception("root");
        root.setStackTrace(new StackTraceElement[] {new StackTraceElement("A", "r", null, -1), new StackTraceElement("M", "main", "M.java", 9)});
        Exception top = new Exception("top", root);
        top.setStackTrace(new StackTraceElement[] {new StackTraceElement("B", "t", "B.java", 2), new StackTraceElement("M", "main", "M.java", 9)});
        // The cause prints only the frames it does not share with the enclosing trace. M.main
        // matches top's last frame, so it collapses to "... 1 more". A null file name prints as
        // Unknown Source.
        assertEquals("top" + NL + "\tat B.t(B.java:2)" + NL + "\tat M.main(M.java:9)" + NL + "Caused by: root" + NL
                + "\tat A.r(Unknown Source)" + NL + "\t... 1 more" + NL, FileLogger.stackTraceToString(top));

        Exception c1 = new Exception("c1");
        Exception c2 = new Exception("c2", c1);
        // c1 and c2 are each other's cause; c2 is printed once and the repeat of c1 is shown as a
        // circular-reference marker instead of looping.
        c1.initCause(c2);
        c1.setStackTrace(new StackTraceElement[0]);
        c2.setStackTrace(new StackTraceElement[0]);
        assertEquals("c1" + NL + "Caused by: c2" + NL + "\t[CIRCULAR REFERENCE:c1]" + NL, FileLogger.stackTraceToString(c1));
    }

    @Test
    public void fileLoggerWritesTheDetailOfLevelsUpToItsMaximum() throws Exception {
        String base = new File(tmp.getRoot(), "app.log").getPath();
        // A level 3 message is dropped while level 1 is written, and the file read back is the
        // period-1 daily name.
        FileLogger logger = new FileLogger(base, 2, 1, "|");
        logger.log(1, "msg-one", "detail-one", "extra");
        logger.log(3, "msg-three", "detail-three");
        List<String> lines = Files.readAllLines(new File(FileLogger.buildFileName(base, 1)).toPath());
        assertEquals(1, lines.size());
        // Field 0 is not compared. Fields 1 to 5 are the level, the NO_ID marker, the message and
        // each detail argument in order.
        String[] fields = lines.get(0).split("\\|");
        assertEquals(Arrays.asList("1", "NO_ID", "msg-one", "detail-one", "extra"), Arrays.asList(fields).subList(1, 6));
    }

    @Test
    public void rollingWriterRotatesBySizeAndKeepsAtMostMaxFiles() throws Exception {
        File dir = tmp.newFolder();
        File other = new File(dir, "application.log");
        Files.writeString(other.toPath(), "another log");
        // This file also matches the app*.log filter, and its zero modification time makes it the
        // oldest file present. It must survive rotation untouched.
        other.setLastModified(0);
        // Each line is longer than the 10-byte limit, so every write after the first rolls the
        // file.
        RollingFileWriter w = new RollingFileWriter("text", new File(dir, "app.log").getPath(), 10, 3, null);
        w.open();
        for (int i = 0; i < 6; i++) {
            w.write(1, "line" + i + "-xxxx", true);
            // The +1 is application.log. The writer's own files grow by one per write until three,
            // so the limit of 3 counts the live file.
            assertEquals(Math.min(i + 1, 3) + 1, dir.list((d, n) -> n.startsWith("app") && n.endsWith(".log")).length);
            // The pause keeps the modification times of successive files apart.
            Thread.sleep(20);
        }
        w.close();
        // After six writes the live file holds only the last line, and rotated copies are named
        // with a numeric suffix such as _1.
        assertEquals("line5-xxxx" + NL, Files.readString(new File(dir, "app.log").toPath()));
        assertTrue(new File(dir, "app_1.log").exists());
        assertEquals("another log", Files.readString(other.toPath()));

        File f = new File(dir, "one.log");
        // With size and count zero no rotation happens. Writes passed false are held back: nothing
        // reaches disk before close.
        RollingFileWriter u = new RollingFileWriter("text", f.getPath(), 0, 0, null);
        u.open();
        u.write(1, "a", false);
        u.write(1, "b", false);
        assertEquals(0, f.length());
        u.close();
        // A write after close does not reach the file, which keeps only a and b.
        u.write(1, "c", true);
        assertEquals("a" + NL + "b" + NL, Files.readString(f.toPath()));
    }
}
