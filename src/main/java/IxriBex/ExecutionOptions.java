package IxriBex;

/** Options of one execution of a prepared query; the data layer takes none yet. */
public class ExecutionOptions {
}
