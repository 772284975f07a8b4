package IxriBex;

import java.util.List;

class ViewListLoader extends ItemListLoader {

    /** Calls the target's methods through reflection. */
    private MethodInvoker reflector;

    /** Object whose views are listed. */
    private Object target;

    /**
     * Creates a new ViewListLoader.
     * 
     * @param pEngine
     * @param obj
     */
    public ViewListLoader (Engine pEngine, Object obj) {
        super (pEngine);

        target = obj;
        if (target != null) {
            // Without a target there is nothing to call, so the loader stays disabled.
            enabled = true;
        }
    }

    @Override
    protected void load () throws Exception {

        // Loads at most once: any non-null item list, even an empty one, skips the calls below.
        if (items != null) {
            return; // already got one
        }

        // Slot 0 lists the view names and slot 1 looks up one view by its name.
        reflector = new MethodInvoker (target, 2);
        // First the call to list all the views
        reflector.register (0, "listViews", new Class[0]);
        // then for each view the call to getView(<viewname>)
        reflector.register (1, "getView", new Class[]{String.class});
        
        // Call the listViews method
        Object res = reflector.call (0);
            
        if (res instanceof List) {
            // Read the results of the call to <i>listViews</i>
            items = (String[]) ((List) res).toArray (new String[0]);
            codes = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                // Now call getView with the viewname
                Object d = reflector.callWith (1, new Object[]{items[i]});
                // And store the code to identify a view
                if (d == null) {
                    // A null from getView becomes an empty code, so codes stays parallel to items
                    // and holds no nulls.
                    codes[i] = "";
                } else {
                    codes[i] = (String) d;
                }
            }
            itemsLoaded();
        } else {
            // A non-list result leaves both arrays empty, itemsLoaded is not called, and later
            // loads return at once.
            items = new String[0];
            codes = new String[0];
        }
    }

    @Override
    protected boolean accepts (int level, String name, ListFilter fc)
                                                      throws Exception {

        // This loader never accepts an entry, whatever the level, name or filter.
        return false;
    }
    //end class
}
