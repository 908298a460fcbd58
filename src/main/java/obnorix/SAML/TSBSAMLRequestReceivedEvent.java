/*
 * Wraps a handler for the request-received event, passing the sender, the received request and a
 * result object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLRequestReceivedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbsamlRequestReceivedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request, TSBBoolean result);
  }
  
  public TSBSAMLRequestReceivedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The three arguments are packed in declared order; nothing is returned to the caller.
   */
  public final void invoke(DestructibleObject sender, TElSAMLRequestAbstractType request, TSBBoolean result)
  {
    invokeObjectFunc(new Object[] { sender, request, result });
  }
  
  public TSBSAMLRequestReceivedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The name string and the Class array must be edited together with the Callback method they
   * bind.
   */
  public TSBSAMLRequestReceivedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlRequestReceivedEventCallback", new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLRequestReceivedEvent() {}
}
