/*
 * Wraps a handler for the message-received event, giving it the originating request, the status
 * response, the message name and a result object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBSAMLMessageReceivedEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    /**
     * messageName arrives as a plain String, while result is a TSBInteger object, not a primitive
     * int.
     */
    void tsbsamlMessageReceivedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLStatusResponseType response, String messageName, TSBInteger result);
  }
  
  public TSBSAMLMessageReceivedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * The five arguments are packed in declared order; nothing is returned to the caller.
   */
  public final void invoke(DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLStatusResponseType response, String messageName, TSBInteger result)
  {
    invokeObjectFunc(new Object[] { sender, request, response, messageName, result });
  }
  
  public TSBSAMLMessageReceivedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * The Class array lists String.class for messageName and TSBInteger.class for result, matching
   * the Callback parameters position by position.
   */
  public TSBSAMLMessageReceivedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlMessageReceivedEventCallback", new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class, TElSAMLStatusResponseType.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLMessageReceivedEvent() {}
}
