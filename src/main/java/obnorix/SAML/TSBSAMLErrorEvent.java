/*
 * Wraps a handler for the SAML error event, delivering a sender, an integer code, an error text
 * and two boolean flags.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLErrorEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlErrorEventCallback(DestructibleObject sender, int errorCode, String errorText, boolean fatal, boolean handled);
  }
  
  public TSBSAMLErrorEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Primitives are boxed before packing, so (s, 12, "bad", true, false) becomes {s, Integer 12,
   * "bad", Boolean.TRUE, Boolean.FALSE}.
   */
  public final void invoke(DestructibleObject sender, int errorCode, String errorText, boolean fatal, boolean handled)
  {
    invokeObjectFunc(new Object[] { sender, Integer.valueOf(errorCode), errorText, Boolean.valueOf(fatal), Boolean.valueOf(handled) });
  }
  
  public TSBSAMLErrorEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * Integer.TYPE and Boolean.TYPE stand for the primitive int and boolean, which match the
   * Callback signature; the boxed classes would not.
   */
  public TSBSAMLErrorEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlErrorEventCallback", new Class[] { DestructibleObject.class, Integer.TYPE, String.class, Boolean.TYPE, Boolean.TYPE }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLErrorEvent() {}
}
