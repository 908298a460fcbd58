/*
 * Lets a Callback, or a method named reflectively, be called through VirtualClassMethodInvoker
 * with two longs and a TSBBoolean; invoke autoboxes the longs into an Object array and discards
 * any result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBLzmaProgressFunc extends VirtualClassMethodInvoker {


    public interface Callback {
        void tsbLzmaProgressFuncCallback(long arg1, long arg2, TSBBoolean arg3);
    }

    public TSBLzmaProgressFunc(MethodRecord method) {
        super(method);
    }

    public TSBLzmaProgressFunc(Object receiver, String methodName, Class[] parameters) {
        super(receiver, methodName, parameters);
    }

    public TSBLzmaProgressFunc(Callback callback) {
        // Class literals are used here, so unlike the input and output wrappers this constructor
        // throws no ClassNotFoundException.
        new VirtualClassMethodInvoker(callback, "tsbLzmaProgressFuncCallback", new Class[] {long.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    public TSBLzmaProgressFunc() {
        super();
    }

    public final void invoke(long arg1, long arg2, TSBBoolean arg3) {
        this.invokeObjectFunc(new Object[] { arg1, arg2, arg3 } );
    }



}
