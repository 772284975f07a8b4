package IxriBex;

/** The schema an export is made for. */
public interface SchemaDictionary {
}
