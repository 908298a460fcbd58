/*
 * Wraps a target method through VirtualClassMethodInvoker so it can be called with a name, label,
 * category, charset class and a TCharsetCreateProc.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TCharsetLibraryRegProc extends VirtualClassMethodInvoker {


    public TCharsetLibraryRegProc(MethodRecord m) {
        super(m);
    }


    public TCharsetLibraryRegProc(Object ptr, String methodName, Class<?>[] params) {
        super(ptr, methodName, params);
    }


    public TCharsetLibraryRegProc() {
    }


    public final void invoke(String aName, String aLabel, String aCategory, Class<? extends TPlCharset> aCharsetClass, TCharsetCreateProc aCreateProc) {
        // The five arguments go in the order the signature lists them, and whatever
        // invokeObjectFunc returns is dropped.
        invokeObjectFunc(new Object[] { aName, aLabel, aCategory, aCharsetClass, aCreateProc  });
    }

}
