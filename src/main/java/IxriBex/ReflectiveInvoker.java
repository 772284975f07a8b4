package IxriBex;

/** MethodInvoker under the names StoreProxy uses. */
class ReflectiveInvoker extends MethodInvoker {
    static final Class STRING_TYPE = String.class;

    ReflectiveInvoker(Object target, int slots) {
        super(target, slots);
    }

    void defineMethod(int slot, String name, Class[] paramTypes) throws Exception {
        register(slot, name, paramTypes);
    }

    Object invoke(int slot, Object[] args) throws Exception {
        return callWith(slot, args);
    }
}
