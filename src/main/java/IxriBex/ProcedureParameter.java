package IxriBex;

/** A parameter row of DatabaseMetaData.getProcedureColumns, as a provider layer answers it. */
public class ProcedureParameter {
}
