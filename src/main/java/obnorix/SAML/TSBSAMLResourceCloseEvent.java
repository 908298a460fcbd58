/*
 * Wraps a handler for the resource-close event, passing the sender and a resource typed only as
 * Object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLResourceCloseEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlResourceCloseEventCallback(DestructibleObject sender, Object resource);
  }
  
  public TSBSAMLResourceCloseEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Because resource is declared as Object, any value, null included, is accepted here without a
   * type check.
   */
  public final void invoke(DestructibleObject sender, Object resource)
  {
    invokeObjectFunc(new Object[] { sender, resource });
  }
  
  public TSBSAMLResourceCloseEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * Object.class here matches the Callback's Object parameter, so the bound method must declare
   * Object rather than a narrower type.
   */
  public TSBSAMLResourceCloseEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlResourceCloseEventCallback", new Class[] { DestructibleObject.class, Object.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLResourceCloseEvent() {}
}
