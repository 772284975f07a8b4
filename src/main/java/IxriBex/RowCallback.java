package IxriBex;

/** Called for each record a page loader reads, with the writer whose current row is that record. */
public interface RowCallback extends ResponseSchema {
    void writeProfile(ResultWriter rs) throws QueryException;
}
