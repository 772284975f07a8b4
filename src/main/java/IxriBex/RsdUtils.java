package IxriBex;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/** Column files as column lists: read a file's columns, write columns to an export writer. */
public class RsdUtils {

    /** Appends the columns of the file (its exact name) under the table's name; a missing file adds none. */
    public static void loadInternalColumns(String table, String file, ArrayList<ColumnInfo> into, ConnectionSession context) throws ApiException {
        Element root = SchemaLoader.readColumnFile(context.getProperty("location"), file.substring(0, file.length() - ".rsd".length()));
        NodeList columns = root == null ? null : root.getElementsByTagName("column");
        for (int i = 0; columns != null && i < columns.getLength(); i++) {
            Element c = (Element) columns.item(i);
            ColumnInfo.Builder b = new ColumnInfo.Builder().name(c.getAttribute("name")).table(table).description(c.getAttribute("description"))
                    .dataType(c.getAttribute("type")).readOnly(StringUtils.toBoolean(c.getAttribute("readonly"), false))
                    .internalName(c.getAttribute("other:internalname"));
            NamedNodeMap attributes = c.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                b.property(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
            }
            into.add(b.build());
        }
    }

    /** Writes a copy of the list, so the caller may reuse it. */
    public static void writeColumns(ArrayList<ColumnInfo> columns, OutputWriter writer, String table) throws ApiException {
        writer.writeColumns(table, new ArrayList<ColumnInfo>(columns));
    }
}
