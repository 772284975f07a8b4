package IxriBex;

import java.util.Hashtable;

/**
 * The base of the writers of a views file: the file's path, the store its views belong to, an
 * optional log, and the lock that lets one writer at a time work on a path.
 */
abstract class ViewWriterBase {
    private static final Hashtable<String, PathLock> LOCKS = new Hashtable<String, PathLock>();

    protected String path;
    protected ViewStore store;
    /** Where failures are logged; nothing is logged when it is null. */
    protected LogSink logger;

    protected ViewWriterBase(String path, ViewStore store) {
        this.path = path;
        this.store = store;
    }

    /** The lock of this writer's path, shared by every writer of the same path. */
    protected PathLock getLock() {
        return LOCKS.computeIfAbsent(path, p -> new PathLock());
    }
}
