package IxriBex;

/** Trace, value and annotation option bits; all off by default. */
public class OptionSettings {
    protected int traceFlags;
    protected int valueFlags;
    protected int annotationFlags;

    public OptionSettings() {
    }
}
