package IxriBex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls public methods of a host object by reflection, each registered in a numbered slot. */
class MethodInvoker {
    private final Object target;
    private final Method[] methods;

    MethodInvoker(Object target, int slots) {
        this.target = target;
        this.methods = new Method[slots];
    }

    /** Looks the public method up; NoSuchMethodException when the target has none. */
    void register(int slot, String name, Class[] paramTypes) throws Exception {
        methods[slot] = target.getClass().getMethod(name, paramTypes);
    }

    Object call(int slot) throws Exception {
        return callWith(slot, new Object[0]);
    }

    /** Calls the slot's method; an exception it throws comes out unwrapped. */
    Object callWith(int slot, Object[] args) throws Exception {
        try {
            return methods[slot].invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
