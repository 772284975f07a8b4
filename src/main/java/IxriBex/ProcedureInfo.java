package IxriBex;

/** A procedure row of DatabaseMetaData.getProcedures, as a provider layer answers it. */
public class ProcedureInfo {
}
