/*
 * Wraps a callback that takes a byte block and its length so it can be called through
 * VirtualClassMethodInvoker. invoke boxes both arguments for invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElBlockProcess_proc extends VirtualClassMethodInvoker {
    public TElBlockProcess_proc(MethodRecord address) {
        super(address);
    }

    public TElBlockProcess_proc(Object self, String procName, Class[] params) {
        super(self, procName, params);
    }

    public TElBlockProcess_proc(Callback method) throws ClassNotFoundException {
        // "[B" resolves to byte[]. Together with int.class it must match
        // tElBlockProcess_procCallback exactly for the lookup by name to succeed.
        new VirtualClassMethodInvoker(method, "tElBlockProcess_procCallback",
            new Class[] {Class.forName("[B"), int.class}).method
            .fpcDeepCopy(this.method);
    }

    public TElBlockProcess_proc() {
    }

    public final void invoke(byte[] _block, int _blockLen) {
        // _blockLen is autoboxed to Integer before the call.
        invokeObjectFunc(new Object[]{_block, _blockLen});
    }

    public interface Callback {
        void tElBlockProcess_procCallback(byte[] _block, int _blockLen);
    }
}
