package IxriBex;

/** Makes the writer a catalog provider writes its rows to. */
public interface ResultWriterFactory {
    ResultWriter create();
}
