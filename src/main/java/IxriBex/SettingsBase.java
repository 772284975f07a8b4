package IxriBex;

/** Settings kept as flag bits and option bits. */
public class SettingsBase implements Cloneable {
    protected int flags;
    protected int options;

    /** Hook for subclasses that derive state from flags and options; the base derives none. */
    protected void initialize() {
    }

    protected void copyTo(SettingsBase target) {
        target.flags = this.flags;
        target.options = this.options;
        target.initialize();
    }
}
