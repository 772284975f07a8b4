package IxriBex;

/**
 * Receives log records: a level, a message, a detail and any further values.
 */
public interface LogSink {
    void log(int logLevel, String logMsg, String logDetail, Object... moreDetail);
}
