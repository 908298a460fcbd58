/*
 * Typed callback taking a state array, a buffer and a size; invoke forwards them to
 * invokeObjectFunc and unboxes the Integer result, so a null result throws NullPointerException.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class asn1tReadFunc extends VirtualClassMethodInvoker {

  public asn1tReadFunc(MethodRecord method) { super(method); }

  public asn1tReadFunc(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public asn1tReadFunc() {}

  public final int invoke(byte[] state, byte[] buffer, int size)
  {
    return (Integer) invokeObjectFunc(new Object[] {state, buffer, size});
  }
}
