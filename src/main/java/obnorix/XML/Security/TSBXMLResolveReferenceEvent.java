/*
 * Lets callers fire a bound handler that receives a sender, a String and a TElXMLReference and
 * returns nothing. The handler comes from a MethodRecord, from an object with a method name and
 * parameter types, or from a Callback.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBXMLResolveReferenceEvent extends VirtualClassMethodInvoker
{
  public TSBXMLResolveReferenceEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender, String URI, TElXMLReference outputReference)
  {
    // Whatever invokeObjectFunc returns is discarded, since this event has no result.
    invokeObjectFunc(new Object[] { sender, URI, outputReference });
  }

  public TSBXMLResolveReferenceEvent(Object obj, String methodName, Class[] methodParams)
  {
    super(obj, methodName, methodParams);
  }

  public static interface Callback
  {
    public void tsbxmlResolveReferenceEventCallback(DestructibleObject sender, String URI, TElXMLReference outputReference);
  }

  public TSBXMLResolveReferenceEvent(Callback callback)
  {
    // builds a method record for the callback and copies it into this invoker
    new VirtualClassMethodInvoker(callback, "tsbxmlResolveReferenceEventCallback", new Class[] { DestructibleObject.class, String.class, TElXMLReference.class }).method.fpcDeepCopy(method);
  }

  /**
   * Binds no handler itself and relies on the superclass no-argument constructor.
   */
  public TSBXMLResolveReferenceEvent()
  {
  }
}
