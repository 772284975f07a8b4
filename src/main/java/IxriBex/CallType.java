package IxriBex;

/** What a provider-layer call does: reads metadata or reads/writes table data. */
public enum CallType {
    CALL_TABLE_META, CALL_TABLE_DATA
}
