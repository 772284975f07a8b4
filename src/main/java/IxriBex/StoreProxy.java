/*
 * Calls getStore on any provider object through a one-slot MethodInvoker, wrapping each result in
 * a StoreHandle.
 */
package IxriBex;

public class StoreProxy {

    private MethodInvoker invoker;

    public StoreProxy(Object provider) throws Exception {
        invoker = new MethodInvoker(provider, 1);

        // Slot 0 must match the index that getStore passes to callWith.
        invoker.register(0, "getStore", new Class[] { String.class });
    }

    public StoreInterface getStore(String moniker) throws Exception {
        return new StoreHandle(invoker.callWith(0, new Object[] { moniker }));
    }
}
