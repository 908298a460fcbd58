/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method taking a caller, a byte array
 * with an offset and a TSBLong, and returning an int. invoke boxes BufferOffset and unboxes the
 * result, so a null result throws NullPointerException and a non-Integer one throws
 * ClassCastException.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TRead extends VirtualClassMethodInvoker
{
  public TRead(MethodRecord __fpc_virtualclassmethod_r)
  {
    super(__fpc_virtualclassmethod_r);
  }

  public TRead(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
  {
    super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
  }

  public TRead()
  {
  }

  public final int invoke(Object Caller, byte[] Buffer, int BufferOffset, TSBLong Size)
  {
    return ((Integer) (invokeObjectFunc(new Object[] { Caller, Buffer, BufferOffset, Size }
                                           ))).intValue();
  }
}
