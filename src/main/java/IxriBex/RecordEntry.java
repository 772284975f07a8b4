/*
 * Mutable holder of one record's key, names, offset, length and text fields.
 */
package IxriBex;

public class RecordEntry {
    public String key;
    public String name;

    public long offset;
    
    public long length;
    
    public String label;
    public String description;
}
