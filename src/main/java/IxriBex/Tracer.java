package IxriBex;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes a session's trace lines to the java.util.logging logger "IxriBex.trace". */
final class Tracer {
    private static final Logger LOG = Logger.getLogger("IxriBex.trace");

    private final Object session;

    private Tracer(Object session) {
        this.session = session;
    }

    /** The tracer of a session; a null session is allowed. */
    static Tracer forSession(Object session) {
        return new Tracer(session);
    }

    /** Comments are logged at FINE, prefixed by the session when there is one. */
    void write(String message, TraceLevel level) {
        LOG.log(Level.FINE, session == null ? message : session + ": " + message);
    }
}
