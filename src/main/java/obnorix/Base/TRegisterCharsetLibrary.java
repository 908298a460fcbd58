package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Package-private invoker, usable only inside obnorix.Base. It passes Proc to the bound
 * method and discards any result.
 */
final class TRegisterCharsetLibrary extends VirtualClassMethodInvoker
{
  public TRegisterCharsetLibrary(MethodRecord __fpc_virtualclassmethod_r)
  {
    super(__fpc_virtualclassmethod_r);
  }

  public TRegisterCharsetLibrary(Object __fpc_virtualclassmethod_obj, String __fpc_virtualclassmethod_methodName, Class[] __fpc_virtualclassmethod_parameterTypes)
  {
    super(__fpc_virtualclassmethod_obj, __fpc_virtualclassmethod_methodName, __fpc_virtualclassmethod_parameterTypes);
  }

  public TRegisterCharsetLibrary()
  {
  }

  public final void invoke(TCharsetLibraryRegProc Proc)
  {
    invokeObjectFunc(new Object[] { Proc }
                     );
  }
}
