/*
 * Wraps a bound method so it can be called with a sender, a TSBLong position and a TSBSzSeek
 * origin; invoke boxes the three arguments, calls invokeObjectFunc and unboxes the result as an
 * int.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSeek extends VirtualClassMethodInvoker {

  public TSeek(MethodRecord method) { super(method); }

  public TSeek(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public TSeek() {}

  public final int invoke(Object Sender, TSBLong Position, TSBSzSeek Origin)
  {
    return (Integer) invokeObjectFunc(new Object[] {Sender, Position, Origin});
  }
}
