package IxriBex;

/** The columns the current query constrains (its criteria); none when there is no query. */
public interface SchemaSource {
    boolean hasColumn(String name);
}
