package IxriBex;

import java.util.Objects;

/** How far a column may be used in a request: without limit, or only in IN lists up to a size. */
public class AccessLevel {

    public enum Mode {
        Ultimate, RestrictedIn
    }

    /** The resolver's name for the modes. */
    public static final class Kind {
        public static final Mode Ultimate = Mode.Ultimate;

        private Kind() {
        }
    }

    private final Mode mode;
    private final int limit;

    public AccessLevel(Mode mode, int limit) {
        this.mode = mode;
        this.limit = limit;
    }

    public Mode getMode() {
        return mode;
    }

    /** The largest number of values, or -1 for no limit. */
    public int getLimit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessLevel && ((AccessLevel) o).mode == mode && ((AccessLevel) o).limit == limit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, limit);
    }
}
