package IxriBex;

// Store or retrieve property values.
public interface ValueStore {
    /**
     * Retrieve a value
     * 
     * @param name the name of the property
     */
    public String getValue( String name)
        throws Exception;

    public void setValue( String name, String value)
        throws Exception;
        
    /**
     * Takes an int index, not a value.
     */
    public void setIndexedValue( String name, int index)
    	throws Exception;

    public void removeValue( String name)
        throws Exception;

    public boolean hasValue( String name)
        throws Exception;
}
