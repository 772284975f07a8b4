package IxriBex;

import java.util.Collection;

/** The inputs and outputs of a stored operation (the OAuth procedures): values by name. */
public interface OperationProperties {
    String get(String name);

    void set(String name, String value);

    /** The names of the output columns; "*" stands for all of them. */
    Collection<String> getOutputSchema();

    /** Saves the values set since the last commit, together. */
    void commit();
}
