/*
 * An invoker whose invoke passes a class and an int size as the two arguments to invokeObjectFunc
 * and returns the untyped result for the caller to cast.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TAlloc extends VirtualClassMethodInvoker {
    public TAlloc() {
    }

    public TAlloc(MethodRecord rec) {
        super(rec);
    }

    public TAlloc(Object target, String name, Class<?>[] argtypes) {
        super(target, name, argtypes);
    }

    public final Object invoke(Class<?> cls, int size) {
        return invokeObjectFunc(new Object[] { cls, size });
    }
}
