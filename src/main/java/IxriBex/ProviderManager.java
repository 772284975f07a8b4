package IxriBex;

import java.util.Hashtable;

/**
 * Creates provider settings. Named connection entries could be registered here; none are, so
 * every URL is read as its own settings text.
 */
class ProviderManager {
    private static final ProviderManager INSTANCE = new ProviderManager();
    private final Hashtable<String, String> entries = new Hashtable<String, String>();

    static ProviderManager getInstance() {
        return INSTANCE;
    }

    Object lookup(String plainURL) {
        return entries.get(plainURL);
    }

    Object createSettings(String kind, String source, Hashtable inputProps, Hashtable allInputProps) throws Exception {
        return new ProviderSettings(kind, source, inputProps, allInputProps);
    }
}
