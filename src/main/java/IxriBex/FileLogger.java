/*
 * Logging sink that writes to a file whose name comes from a base path and a rotation period. The
 * name is computed once in the constructor, so a running instance keeps writing to the same file
 * and only a new instance picks up a new day, week or month. log drops messages above maxLevel
 * before forwarding them to an IdLogger. The static helpers format a throwable and its cause chain
 * as text in the style of a Java stack trace.
 */
package IxriBex;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class FileLogger implements LogSink {
    private static String dailyPattern = "{0}_{1}_{2}_{3}{4}";
    private static String weeklyPattern = "{0}_Week_{1}{2}";
    private static String monthlyPattern = "{0}_{1}{2}";
    private IdLogger logger;
    private String basePath;
    private int maxLevel;
    private int rotationPeriod;

    public FileLogger(String basePath, int maxLevel, int rotationPeriod, String logDelimiter) {
        this.basePath = basePath;
        this.maxLevel = maxLevel;
        this.rotationPeriod = rotationPeriod;
        this.logger = new IdLogger(LogWriterFactory.create(this.fileName(), this.maxLevel, logDelimiter), "NO_ID");
    }

    @Override
    public void log(int logLevel, String logMsg, String logDetail, Object ... moreDetail) {
        if (logLevel <= this.maxLevel) {
            this.logger.log(logLevel, logMsg, logDetail, moreDetail);
        }
    }

    private String fileName() {
        return FileLogger.buildFileName(this.basePath, this.rotationPeriod);
    }

    public static String buildFileName(String logFilePattern, int rotationPeriod) {
        String[] monthName = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String finalFileName = "";
        // A null or empty pattern yields an empty file name without reading the date.
        if (!CoreUtil.isNullOrEmpty(logFilePattern)) {
            DateValue dv = DateValue.now();
            int iy = dv.getYear();
            int mm = dv.getMonth();
            // The month is used minus one as an index, so getMonth is expected to run from 1 to
            // 12.
            String mmm = monthName[mm - 1];
            int dd = dv.getDay();
            Calendar c = Calendar.getInstance();
            // The week is read from the default calendar, not from dv.
            int week = c.get(Calendar.WEEK_OF_YEAR);
            File logFile = new File(logFilePattern);
            String baseName = "";
            try {
                // If the base name cannot be read, the failure is swallowed and the name is built
                // from the directory alone.
                baseName = CoreUtil.getBaseName(logFilePattern);
            }
            catch (Exception exception) {
            }
            String fileDir = CoreUtil.getDirectory(logFile.getAbsolutePath());
            String tmpFileName = fileDir + File.separator + baseName;
            String fixedSuffix = CoreUtil.getExtension(logFilePattern);
            // Period 2 is weekly and 3 is monthly; 1 and any other value fall back to daily. For
            // base app and suffix S, daily gives app_Y_M_D then S with month and day unpadded,
            // weekly gives app_Week_N then S, and monthly gives app_ then the three-letter month
            // and S. No separator is added before the suffix.
            if (rotationPeriod == 1) {
                finalFileName = CoreUtil.format(dailyPattern, new String[]{tmpFileName + "", iy + "", mm + "", dd + "", fixedSuffix});
            } else if (rotationPeriod == 2) {
                finalFileName = CoreUtil.format(weeklyPattern, new String[]{tmpFileName, week + "", fixedSuffix});
            } else if (rotationPeriod == 3) {
                finalFileName = CoreUtil.format(monthlyPattern, new String[]{tmpFileName, mmm, fixedSuffix});
            } else {
                finalFileName = CoreUtil.format(dailyPattern, new String[]{tmpFileName + "", iy + "", mm + "", dd + "", fixedSuffix});
            }
        }
        return finalFileName;
    }

    public static String stackTraceToString(Throwable e) {
        StringBuilder sb = new StringBuilder();
        FileLogger.appendThrowable(sb, e);
        return sb.toString();
    }

    private static void appendThrowable(StringBuilder sb, Throwable t) {
        sb.append(t.getMessage()).append(CoreUtil.LINE_SEPARATOR);
        // Tracks printed throwables by identity so a cause chain that loops back ends with a
        // circular-reference line instead of recursing forever.
        Set<Throwable> printedExceptions = Collections.newSetFromMap(new IdentityHashMap());
        printedExceptions.add(t);
        StackTraceElement[] topStack = t.getStackTrace() == null ? new StackTraceElement[]{} : t.getStackTrace();
        for (StackTraceElement e : topStack) {
            sb.append("\tat " + e).append(CoreUtil.LINE_SEPARATOR);
        }
        Throwable ee = t.getCause();
        if (ee != null) {
            FileLogger.appendCause(sb, ee, "Caused by: ", topStack, printedExceptions);
        }
    }

    private static void appendCause(StringBuilder sb, Throwable tip, String sign, StackTraceElement[] headStack, Set<Throwable> printedExceptions) {
        StackTraceElement e;
        int k;
        int j;
        if (printedExceptions.contains(tip)) {
            sb.append("\t[CIRCULAR REFERENCE:" + tip.getMessage() + "]").append(CoreUtil.LINE_SEPARATOR);
            return;
        }
        printedExceptions.add(tip);
        StackTraceElement[] backStack = tip.getStackTrace() == null ? new StackTraceElement[]{} : tip.getStackTrace();
        // skip the trailing frames shared with the enclosing trace
        for (j = backStack.length - 1, k = headStack.length - 1; j >= 0 && k >= 0 && backStack[j].equals(headStack[k]); --j, --k) {
        }
        // m counts the shared trailing frames. Example: a cause with 5 frames whose last 3 equal
        // the enclosing trace's last 3 stops with j at 1, so frames 0 and 1 are printed, then "...
        // 3 more".
        int m = backStack.length - 1 - j;
        sb.append(sign).append(tip.getMessage()).append(CoreUtil.LINE_SEPARATOR);
        for (k = 0; k <= j; ++k) {
            e = backStack[k];
            sb.append("\tat " + e).append(CoreUtil.LINE_SEPARATOR);
        }
        if (m != 0) {
            sb.append("\t... " + m + " more").append(CoreUtil.LINE_SEPARATOR);
        }
        if ((tip = tip.getCause()) != null) {
            // This cause's full trace becomes the enclosing trace for the next level, so each
            // level is trimmed against its direct parent.
            FileLogger.appendCause(sb, tip, "Caused by: ", backStack, printedExceptions);
        }
    }
}
