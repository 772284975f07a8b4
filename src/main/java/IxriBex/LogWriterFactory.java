package IxriBex;

/**
 * Creates the writer of a log file.
 */
class LogWriterFactory {

    /**
     * An appending writer of the file with no size limit (the file name already carries the
     * rotation period). Levels are filtered by the caller before anything reaches the writer, so
     * maxLevel is not needed here. An empty delimiter keeps the writer's tab.
     */
    static LogWriter create(String fileName, int maxLevel, String delimiter) {
        LogWriter w = new RollingFileWriter("text", fileName, 0, 0, null);
        if (!CoreUtil.isNullOrEmpty(delimiter)) {
            w.setDelimiter(delimiter);
        }
        return w;
    }
}
