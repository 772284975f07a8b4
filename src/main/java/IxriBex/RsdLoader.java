package IxriBex;

import org.w3c.dom.Element;

/** Reads a column file by its exact name: from the Location directory, else the bundled one. */
public class RsdLoader {

    /** The file's table description, or null when there is no such file. */
    public static RsdInfo load(String catalog, String schema, String file, ConnectionContext context) throws QueryException {
        Element root = SchemaLoader.readColumnFile(context.get("location"), file.substring(0, file.length() - ".rsd".length()));
        return root == null ? null : new RsdInfo(root.getAttribute("description"));
    }
}
