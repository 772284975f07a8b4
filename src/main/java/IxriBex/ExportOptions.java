package IxriBex;

/** What an export writes to. */
public interface ExportOptions {
    OutputWriter getWriter();
}
