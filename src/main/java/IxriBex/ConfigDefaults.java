package IxriBex;

/**
 * Default option values.
 */
public class ConfigDefaults extends OptionSettings {
    /** Default values. */
    public ConfigDefaults () {
        // super runs first, so the three flag values below override whatever it set.
        super ();

        // set the default option flags
        traceFlags = 256;
        valueFlags = 168;
        annotationFlags = 128;
    }
}
