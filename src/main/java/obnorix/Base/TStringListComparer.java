/*
 * Typed callback over a bound method that takes a TElStringList and two int indices; invoke packs
 * them into an Object array, calls invokeObjectFunc and casts the result to Integer, so a null
 * result throws NullPointerException on unboxing.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

final class TStringListComparer extends VirtualClassMethodInvoker {

  public TStringListComparer(MethodRecord method) { super(method); }

  public TStringListComparer(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public TStringListComparer() {}

  public final int invoke(TElStringList Sender, int Index1, int Index2)
  {
    return (Integer) invokeObjectFunc(new Object[] {Sender, Index1, Index2});
  }
}
