package IxriBex;

/** A column pair of a foreign key, as a provider layer answers it. */
public class ForeignKeyColumn {
}
