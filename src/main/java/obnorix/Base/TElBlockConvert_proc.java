/*
 * Wraps a five-argument callback so it can be called through VirtualClassMethodInvoker. The
 * arguments are a byte buffer and its length, an array of byte arrays, a block count, and a
 * boolean flag. invoke boxes them in declaration order and hands them to invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElBlockConvert_proc extends VirtualClassMethodInvoker {
    public TElBlockConvert_proc(MethodRecord address) {
        super(address);
    }

    public TElBlockConvert_proc(Object self, String procName, Class[] params) {
        super(self, procName, params);
    }

    public TElBlockConvert_proc(Callback method) throws ClassNotFoundException {
        // A temporary invoker finds the callback method by name and by exact parameter types,
        // where "[B" is byte[] and "[[B" is byte[][]. Its method record is then deep-copied with
        // this.method as the argument.
        new VirtualClassMethodInvoker(method, "tElBlockConvert_procCallback",
            new Class[] {Class.forName("[B"), int.class, Class.forName("[[B"), int.class, boolean.class}).method
            .fpcDeepCopy(this.method);
    }

    public TElBlockConvert_proc() {
    }

    public final void invoke(byte[] _buff, int _buffLen, byte[][] _output, int _blocksCount,
        boolean _newKey) {
        // The int and boolean arguments are autoboxed, and their order must match the Callback
        // signature.
        invokeObjectFunc(new Object[]{_buff, _buffLen, _output, _blocksCount, _newKey});
    }

    public interface Callback {
        void tElBlockConvert_procCallback(byte[] _buff, int _buffLen, byte[][] _output,
            int _blocksCount, boolean _newKey);
    }
}
