package IxriBex;

/** A key column row of DatabaseMetaData.getPrimaryKeys, as a provider layer answers it. */
public class PrimaryKeyInfo {
}
