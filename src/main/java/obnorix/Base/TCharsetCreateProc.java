/*
 * Wraps a target method through VirtualClassMethodInvoker so it can be called with a charset class
 * and yield an IPlCharset; invoke packs the class into a one-element argument array and casts the
 * result, which throws ClassCastException for any other returned type.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TCharsetCreateProc extends VirtualClassMethodInvoker {


    public TCharsetCreateProc(MethodRecord m) {
        super(m);
    }


    public TCharsetCreateProc(Object ptr, String methodName, Class<?>[] params) {
        super(ptr, methodName, params);
    }


    public TCharsetCreateProc() {
    }


    public final IPlCharset invoke(Class<? extends TPlCharset> aClass) {
        return (IPlCharset) invokeObjectFunc(new Object[] { aClass });
    }

}
