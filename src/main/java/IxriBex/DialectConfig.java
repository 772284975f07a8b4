package IxriBex;

import java.util.EnumMap;
import java.util.Map;

/** The dialect options in force: each option has a list of values, or none. */
class DialectConfig {
    static DialectConfig current = new DialectConfig();

    final Map<DialectOption, String[]> values = new EnumMap<DialectOption, String[]>(DialectOption.class);

    /** The option's values, or null when it is not configured. */
    String[] getValues(DialectOption option) {
        return values.get(option);
    }
}
