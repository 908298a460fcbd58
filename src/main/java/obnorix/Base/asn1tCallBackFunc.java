/*
 * Typed callback for a bound method that takes eight arguments and returns a boolean; invoke boxes
 * the arguments, calls invokeObjectFunc and unboxes the Boolean result. The Callback constructor
 * binds to the callback's asn1tCallBackFuncCallback.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class asn1tCallBackFunc extends VirtualClassMethodInvoker {

  public asn1tCallBackFunc(MethodRecord method) { super(method); }

  public asn1tCallBackFunc(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public asn1tCallBackFunc(Callback callback) throws ClassNotFoundException
  {
    // Class.forName("[B") yields byte[].class; the class list must match the parameter types of
    // asn1tCallBackFuncCallback, in the same order.
    new VirtualClassMethodInvoker(callback, "asn1tCallBackFuncCallback", new Class[] {Class.forName("[B"), Short.TYPE, Boolean.TYPE, Class.forName("[B"), Integer.TYPE, Integer.TYPE, Class.forName("[B"), Integer.TYPE}).method.fpcDeepCopy(method);
  }

  public asn1tCallBackFunc() {}

  public interface Callback {
    public boolean asn1tCallBackFuncCallback(byte[] state, short operation, boolean isEncode, byte[] buffer, int tag, int tagclass, byte[] offset, int size);
  }

  public final boolean invoke(byte[] state, short operation, boolean isEncode, byte[] buffer, int tag, int tagclass, byte[] offset, int size)
  {
    return ((Boolean)invokeObjectFunc(new Object[] {state, operation, isEncode, buffer, tag, tagclass, offset, size})).booleanValue();
  }
}
