package IxriBex;

/** A schema row of DatabaseMetaData.getSchemas, as a provider layer answers it. */
public class SchemaInfo {
}
