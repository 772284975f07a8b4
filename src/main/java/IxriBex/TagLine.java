/*
 * Parses one space-separated line into a name and parallel lists of attribute names and values,
 * and prints it back in square brackets. parse adds to the lists without clearing them, so parsing
 * a second line on the same object appends to the first line's attributes. The two Vectors must
 * stay the same length by index, and setAttributeCount resizes both together.
 */
package IxriBex;

import java.util.Vector;

/**
 * A tag line of the form {@code name key="value" ...}; a single "-" is accepted as an empty line.
 */
class TagLine {

	private String name = "";
	private Vector attributeNames = new Vector( );
	private Vector attributeValues = new Vector( );
	
	public TagLine( ) {
		
	}

		// parse
	
	public boolean parse( String line) {
		// A lone "-" leaves the name and attributes as they were.
		if ("-".equals( line )) {
			return true;
		}
		
		// Splitting on single spaces means a quoted value cannot contain a space, and two spaces
		// in a row give an empty token that fails the = check.
		String[] tokens = line.split(" ");
		name = tokens[0];
		for (int index = 1; index < tokens.length; index++) {
			int equalIndex = tokens[index].indexOf('=');
			// The = must have a name before it and something after it; a="x" gives name a and
			// value x, while ="x" or a= return false.
			if (equalIndex <= 0 || equalIndex >= (tokens[index].length()-1)) {
				// On a false return the name and any attributes accepted from earlier tokens stay
				// in place.
				return false;
			}
			String attributeName = tokens[index].substring(0, equalIndex);
			String attributeValue = tokens[index].substring(equalIndex + 1);
			int valueLength = attributeValue.length();
			// The value needs both quotes and at least one character between them, so a="" is
			// rejected.
			if (valueLength <= 2 || attributeValue.charAt(0) != '"' || attributeValue.charAt(valueLength - 1) != '"') {
				return false;
			}
			this.attributeNames.add(attributeName);
			this.attributeValues.add(attributeValue.substring(1, valueLength - 1));
		}
		return true;
		
	}
	

		// toString
	
	public String toString( ) {

		String output, attrName, attrValue;

		output = "[" + this.name;
		for ( int count = 0; count < this.attributeNames.size( ); count++ ) {
			attrName = ( String ) this.attributeNames.get( count );
			attrValue = ( String ) this.attributeValues.get( count );
			output = output + " " + attrName + "=\"" + attrValue + "\"";
		}
		output = output + "]";

		return output;
	}
	
		// name
	
	public String getAttributeName( int index ) {
		return ( String ) this.attributeNames.get( index );
	}
	
	public void setAttributeName( String newName, int index ) {
		this.attributeNames.setElementAt( newName, index );
	}
	
	public String getAttributeValue( int index ) {
		return ( String ) this.attributeValues.get( index );
	}
	
	public void setAttributeValue( String newValue, int index ) {
		this.attributeValues.setElementAt( newValue, index );
	}
	
	
	public String getName( ) {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
		// attributes
	
	public int getAttributeCount( ) {
		return this.attributeNames.size( );
	}
	
	public void setAttributeCount( int size ) {
		// Growing pads both lists with null entries, which toString prints as the text null.
		this.attributeNames.setSize( size );
		this.attributeValues.setSize( size );
	}
	
	

}
