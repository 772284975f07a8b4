package IxriBex;

import java.util.Hashtable;

/**
 * The log files of connections. A connection with Logfile set gets a FileLogger of that file
 * (named for the day) with Verbosity (default 1) as its level; connections naming the same file
 * and level share it, so one writer appends to each file.
 */
class ConnectionLogs {
    private static final Hashtable<String, LogSink> LOGS = new Hashtable<String, LogSink>();

    /** The connection's log, created on first use; null without Logfile. */
    static LogSink forSettings(ConnectionProperties settings) {
        String file = settings.getProperty("Logfile");
        if (StringUtils.isEmpty(file)) {
            return null;
        }
        int level = StringUtils.toInt(settings.getProperty("Verbosity"), 1);
        return LOGS.computeIfAbsent(level + "|" + file, k -> new FileLogger(file, level, 1, null));
    }
}
