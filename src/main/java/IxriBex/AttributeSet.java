package IxriBex;

/**
 * Collection of Name-Value Attributes
 */
public class AttributeSet implements Cloneable {
    /**
     * Names and values live in separate accumulators. Comparison uses the current text of each.
     */
    private TextAccumulator names;
    private TextAccumulator values;

    /** Create an empty AttributeSet */
    public AttributeSet() {
        this.names = new TextAccumulator();
        this.values = new TextAccumulator();
    }

    /** Get the attribute name */
    public String getName() {
        return this.names.getText();
    }

    /** Set the attribute name */
    public void setName(String name) {
        this.names.setText(name);
    }

    /** Set the value from the given index on */
    public void setIndexedValue(String value, int index) {
        this.values.setIndexedText(value, index);
    }

    /** Store a name-value pair */
    public void put(String name, String value) {
        this.names.setText(name);
        this.values.setText(value);
    }

    /** Get the current value */
    public String getValue() {
        return this.values.getText();
    }

    /** Set the current value */
    public void setValue(String value) {
        this.values.setText(value);
    }

    /** Set the value index */
    public void setValueIndex(int index) {
        // The values added by addValue are kept; only the index is selected.
        this.values.setIndex(index);
    }

    /** Clone the attribute set */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy gets accumulators of its own with the same bytes;
        // changes through either set do not show in the other.
        AttributeSet copy = (AttributeSet) super.clone();
        copy.names = new TextAccumulator();
        copy.names.writeBytes(this.names.getBytes());
        copy.values = new TextAccumulator();
        copy.values.writeBytes(this.values.getBytes());
        return copy;
    }


    /** Append a value to the current value list */
    void addValue(String value) {
        this.values.append(value);
    }

    /** 
     * Compare against another AttributeSet
     * @return Equals is 0 
     */ 
    int compareTo(AttributeSet otherSet, boolean compareCase) {
        return compare(this.names.getText(), this.values.getText(), 
                       otherSet.names.getText(), otherSet.values.getText(),
                       compareCase);
    }
    
    
    /**
     * Orders by name first, and compares values only when the names tie. compareCase chooses
     * compareStrict over compareLoose for both steps.
     */
    static int compare(String localName,  String localValue, 
                       String remoteName, String remoteValue, boolean compareCase) 
    {
        int result = compareCase 
                   ? TextAccumulator.compareStrict(localName, remoteName)
                   : TextAccumulator.compareLoose(localName, remoteName);
        if (result != 0) return result;
        return compareCase 
                   ? TextAccumulator.compareStrict(localValue, remoteValue)
                   : TextAccumulator.compareLoose(localValue, remoteValue);

    }

}
