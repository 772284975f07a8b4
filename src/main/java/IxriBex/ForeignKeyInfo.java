package IxriBex;

/** A foreign key of DatabaseMetaData.getImportedKeys/getExportedKeys, as a provider layer answers it. */
public class ForeignKeyInfo {
}
