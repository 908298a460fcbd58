/*
 * Lets a Callback, or a method named reflectively, be called through VirtualClassMethodInvoker
 * with a byte buffer and two ints; invoke boxes the arguments and discards any result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBLzmaOutputFunc extends VirtualClassMethodInvoker {


    public interface Callback {
        void tsbLzmaOutputFuncCallback(byte[] buffer, int size, int decompressedSize);
    }

    public TSBLzmaOutputFunc(MethodRecord method) {
        super(method);
    }

    public TSBLzmaOutputFunc(Object receiver, String methodName, Class[] parameters) {
        super(receiver, methodName, parameters);
    }

    public TSBLzmaOutputFunc(Callback callback) throws ClassNotFoundException {
        // Class.forName is why this constructor declares ClassNotFoundException; the temporary
        // invoker's method record is copied into this object's inherited method field.
        new VirtualClassMethodInvoker(callback, "tsbLzmaOutputFuncCallback", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);//[B is byte[]
    }

    public TSBLzmaOutputFunc() {
        super();
    }

    public final void invoke(byte[] arg1, int arg2, int arg3) {
        this.invokeObjectFunc(new Object[] { arg1, arg2, arg3 } );
    }



}
