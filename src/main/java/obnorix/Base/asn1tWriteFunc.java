/*
 * Typed callback taking a state array, a buffer, an offset and a size; invoke forwards them to
 * invokeObjectFunc and discards whatever the bound method returns.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class asn1tWriteFunc extends VirtualClassMethodInvoker {

  public asn1tWriteFunc(MethodRecord method) { super(method); }

  public asn1tWriteFunc(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public asn1tWriteFunc() {}

  public final void invoke(byte[] state, byte[] buffer, int offset, int size)
  {
    invokeObjectFunc(new Object[] {state, buffer, offset, size});
  }
}
