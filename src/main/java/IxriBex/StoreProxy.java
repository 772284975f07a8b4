package IxriBex;

public class StoreProxy {

    private ReflectiveInvoker invoker;

    public StoreProxy(Object provider) throws Exception {
        invoker = new ReflectiveInvoker(provider, 1);

        // Slot 0 here must match the slot that getStore invokes, since the invoker holds one
        // method.
        invoker.defineMethod(0, "getStore", new Class[] { ReflectiveInvoker.STRING_TYPE });
    }

    public StoreInterface getStore(String moniker) throws Exception {
        return new StoreHandle(invoker.invoke(0, new Object[] { moniker }));
    }
}
