/*
 * Base item that exposes at most one value per attribute. Reads and writes go through getAttr and
 * setAttr, which throw here, so only a subclass that overrides them holds a value. The other
 * methods fit that single value into index, count and Vector forms. Several of them swallow
 * exceptions, so callers get null, false or no change instead of an error.
 */
package IxriBex;

import java.util.HashMap;
import java.util.Vector;

class SingleValueItem extends ItemBase {

    /**
     * Named in the error messages below; defaults to _dyntemp.
     */
    public String itemName= "_dyntemp";//default 
	  
    public String getAttrAt(String attributeName, boolean cloned, int index) throws ApiException {
        // Indices are 1-based: 1 returns the single value, and any other index, including 0,
        // throws.
        if ( index == 1) {
            return getAttr(attributeName,cloned);
        }
        else {
            throw new ApiException("rsb:item","Invalid index, there is only a single value for the attribute " + attributeName + " in item "+ itemName);
        }
    }
    
    public int getAttrCount(String attributeName, boolean cloned) throws ApiException {
    	// The count is 0 or 1; unless getAttr is overridden, this call throws instead of returning
    	// 0.
    	return (getAttr(attributeName,cloned) == null) ? 0 : 1;
    }
    
    public String getAttr(String attributeName, boolean cloned) throws ApiException {
    	throw new ApiException("rsb:item","getAttr operation is not supported by " + itemName);
    }
	    
     
    public Vector getAttrValues(String attributeName, boolean cloned)  {
        Vector vvalues = new Vector();
        String s = null;
        try {
        	s = getAttr(attributeName,cloned);
        }
        catch (Exception ex)  {
        }
        // A missing value, or any exception from getAttr, yields null instead of an empty Vector,
        // so callers must check for null.
        if (s != null) {
            vvalues.add(s);
        }
        else {
            vvalues = null;
        }
        return vvalues;
    }
    

    public void setAttrValues(String attributeName, Vector values) {
    	// Only the first element is stored; any further elements are ignored, and setAttr errors
    	// are swallowed.
    	if (values != null && values.size() > 0) {
    		try {
    			 setAttr(attributeName,(String)values.elementAt(0));
    		}
    		catch (Exception e) {
    		}	
    	}
     }
    

    public void setAttrSilently(String attributeName,String value) {
    	try {
    		setAttr(attributeName,value) ;
		}
		catch (Exception e) {
		}	
    }
      

    /**
     * A single value has no index names, so the list is always empty and adding or removing names
     * does nothing.
     */
    public Vector getIndexNames(String attributeName, boolean cloned) {
        return new Vector();
    }
	    
 	public void addIndexName(String attributeName,String indexName)  {
  
    }

	public void removeIndexName(String attributeName,String indexName) {
    	
    }

    /**
     * Turns the outcome of setAttr into a boolean: false whenever it throws, which it always does
     * unless overridden.
     */
    public boolean trySetAttr(String attributeName,String value) {
        try {
            setAttr(attributeName,value) ;
            return true;
        }
    	catch (Exception ex) {
    	}
        return false;
    }
        
    public void setAttr(String attributeName, String value) throws ApiException {
    	throw new ApiException("rsb:item","setAttr operation is not supported by "  + itemName);
    }
        
    public void appendAttr(String attributeName, String value) throws ApiException{
    	throw new ApiException("rsb:item","AppendAttr operation is not supported by "  + itemName);
     }
       
    public String getAttrInfo(String attributeName) {
   		return null;
    }
    
    public void clearAttr(String attributeName) throws ApiException {
       	throw new ApiException("rsb:item","ClearAttr operation is not supported by "  + itemName);
    }
    
    public HashMap getAttributes() {
        return new HashMap();
    }  

      
}
