/*
 * Wraps a handler for the request-prepared event, passing only the sender and the prepared
 * request.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSAMLRequestPreparedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlRequestPreparedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request);
  }
  
  public TSBSAMLRequestPreparedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * A two-element argument array is built in declared order, and any result from the bound method
   * is discarded.
   */
  public final void invoke(DestructibleObject sender, TElSAMLRequestAbstractType request)
  {
    invokeObjectFunc(new Object[] { sender, request });
  }
  
  public TSBSAMLRequestPreparedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The binding uses this name with exactly two parameter types, so the Callback signature must
   * keep both.
   */
  public TSBSAMLRequestPreparedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRequestPreparedEventCallback", new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRequestPreparedEvent() {}
}
