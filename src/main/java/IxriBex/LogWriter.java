package IxriBex;

import java.util.Vector;

/**
 * Writes log lines to a file. Subclasses open, write and close the file; writeLine is the entry
 * the loggers use.
 */
abstract class LogWriter {
    protected final Object lock = new Object();
    protected String fileName;
    /** The name of the line layout and the extra handlers given by the creator. */
    protected final String formatterName;
    protected final Vector handlers;
    private String delimiter = "\t";

    LogWriter(String formatterName, String fileName, Vector handlers) {
        this.formatterName = formatterName;
        this.fileName = fileName;
        this.handlers = handlers;
    }

    protected abstract void open() throws Exception;

    protected abstract void write(int level, String message, boolean forceFlush) throws Exception;

    protected abstract void close() throws Exception;

    /** The text put between the fields of a line. */
    String getDelimiter() {
        return delimiter;
    }

    void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Opens the file if it is not open yet and writes the line, flushed. A failure is dropped, so
     * that logging never breaks the work it records.
     */
    void writeLine(int level, String line) {
        synchronized (lock) {
            try {
                open();
                write(level, line, true);
            } catch (Exception e) {
                // dropped, as said above
            }
        }
    }
}
