/*
 * Lets a Callback, or a method named reflectively, be called through VirtualClassMethodInvoker
 * with a byte buffer and two ints; invoke boxes the three arguments and casts the result back to
 * int.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBLzmaInputFunc extends VirtualClassMethodInvoker {


    public interface Callback {
        int tsbLzmaInputFuncCallback(byte[] buffer, int size, int decompressedsize);
    }

    public TSBLzmaInputFunc(MethodRecord method) {
        super(method);
    }

    public TSBLzmaInputFunc(Object receiver, String methodName, Class[] parameters) {
        super(receiver, methodName, parameters);
    }

    /**
     * A temporary invoker resolves the callback's method, and its method record is copied into
     * this object's inherited method field.
     */
    public TSBLzmaInputFunc(Callback callback) throws ClassNotFoundException {
        new VirtualClassMethodInvoker(callback, "tsbLzmaInputFuncCallback", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);//[B is byte[]
    }

    public TSBLzmaInputFunc() {
        super();
    }

    public final int invoke(byte[] arg1, int arg2, int arg3) {
        return (Integer)(this.invokeObjectFunc(new Object[] { arg1, arg2, arg3 }));
    }



}
