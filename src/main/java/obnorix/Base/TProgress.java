/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes a sender and two long
 * counts and returns an int. invoke boxes Total and Current as Long and unboxes the result. A null
 * result throws NullPointerException and a non-Integer one throws ClassCastException.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TProgress extends VirtualClassMethodInvoker
{
  public TProgress(MethodRecord __fpc_virtualclassmethod_r)
  {
    super(__fpc_virtualclassmethod_r);
  }

  public TProgress(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
  {
    super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
  }

  public TProgress()
  {
  }

  public final int invoke(Object Sender, long Total, long Current)
  {
    return ((Integer) (invokeObjectFunc(new Object[] { Sender, Total, Current }
                                           ))).intValue();
  }
}
