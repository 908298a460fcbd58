/*
 * Wraps a method reference so that deflate-style state and flush arguments can be passed to it.
 * The wrapped target is chosen either by a MethodRecord or by an object, method name and parameter
 * types.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/* Reference a function pointer. */
public final class compress_func extends VirtualClassMethodInvoker   {
    public compress_func(MethodRecord __FuncPtr) {
	super(__FuncPtr);
    }
    public compress_func(Object __Obj, String funcName, Class[] params)
    {
	super(__Obj, funcName, params);
    }
    public compress_func() {
    }
    /**
     * Both arguments go in one Object array. The target must return a Byte, or the cast throws
     * ClassCastException.
     */
    public final byte invoke(internal_state_s[] s, int[] flush) {
	return (byte) ((Byte) invokeObjectFunc(new Object[] {s, flush}) & 0xff);
    }
}
