/*
 * Wraps a handler for the message-prepared event, passing it a request, the prepared message
 * element, a message-name object and an ignore object.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBSAMLMessagePreparedEvent extends VirtualClassMethodInvoker
{
  /**
   * The Callback constructor repeats these five parameter types, in the same order, in the Class
   * array it builds.
   */
  public interface Callback
  {
    void tsbsamlMessagePreparedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLElement message, TSBString messageName, TSBBoolean ignore);
  }
  
  public TSBSAMLMessagePreparedEvent(MethodRecord method)
  {
    super(method);
  }
  
  /**
   * Arguments are packed as sender, request, message, messageName, ignore, and the bound method's
   * return value, if any, is discarded.
   */
  public final void invoke(DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLElement message, TSBString messageName, TSBBoolean ignore)
  {
    invokeObjectFunc(new Object[] { sender, request, message, messageName, ignore });
  }
  
  public TSBSAMLMessagePreparedEvent(Object target, String methodName, Class[] paramTypes)
  {
    super(target, methodName, paramTypes);
  }
  
  /**
   * Any change to the Callback method's name or parameters must be mirrored in this string and
   * Class array.
   */
  public TSBSAMLMessagePreparedEvent(Callback callback)
  {
    // bind the callback method in a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tsbsamlMessagePreparedEventCallback", new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class, TElSAMLElement.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSAMLMessagePreparedEvent() {}
}
