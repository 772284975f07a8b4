package IxriBex;

/**
 * Writes log records as lines tagged with an id: time, level, id, message, detail and any
 * further values, joined by the writer's delimiter.
 */
class IdLogger {
    private final LogWriter writer;
    private final String id;

    IdLogger(LogWriter writer, String id) {
        this.writer = writer;
        this.id = id;
    }

    void log(int level, String msg, String detail, Object[] more) {
        String d = writer.getDelimiter();
        StringBuilder line = new StringBuilder(DateValue.now().format("yyyy-MM-dd'T'HH:mm:ss.fffZ"));
        line.append(d).append(level).append(d).append(id).append(d).append(msg).append(d).append(detail);
        if (more != null) {
            for (Object o : more) {
                line.append(d).append(o);
            }
        }
        writer.writeLine(level, line.toString());
    }
}
