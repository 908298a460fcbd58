/*
 * Typed callback taking a sender, a byte array and a count; invoke passes them to invokeObjectFunc
 * and unboxes the returned Integer, throwing NullPointerException if the bound method returns
 * null.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TWrite extends VirtualClassMethodInvoker {

  public TWrite(MethodRecord method) { super(method); }

  public TWrite(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public TWrite() {}

  public final int invoke(Object Sender, byte[] Buffer, int Count)
  {
    return (Integer) invokeObjectFunc(new Object[] {Sender, Buffer, Count});
  }
}
