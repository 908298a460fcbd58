/*
 * Lets callers fire a bound handler as a typed event that takes a sender, a hash function and a
 * short direction and yields a boolean. The handler is bound from a MethodRecord, from an object
 * with a method name and parameter types, or from a Callback implementation.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElHashFunction;

public final class TSBXMLReferenceProcessDataEvent extends VirtualClassMethodInvoker
{
  public TSBXMLReferenceProcessDataEvent(MethodRecord method)
  {
    super(method);
  }

  public final boolean invoke(DestructibleObject sender, TElHashFunction hashFunction, short direction)
  {
    // The short is boxed to Short to fit the Object array, and the result is cast to Boolean and
    // unboxed, so a null result throws NullPointerException.
    return ((Boolean)invokeObjectFunc(new Object[] { sender, hashFunction, Short.valueOf(direction) })).booleanValue();
  }

  public TSBXMLReferenceProcessDataEvent(Object obj, String methodName, Class[] methodParams)
  {
    super(obj, methodName, methodParams);
  }

  public static interface Callback
  {
    public boolean tsbxmlReferenceProcessDataEventCallback(DestructibleObject sender, TElHashFunction hashFunction, short direction);
  }

  public TSBXMLReferenceProcessDataEvent(Callback callback)
  {
    // builds a method record for the callback and copies it into this invoker
    new VirtualClassMethodInvoker(callback, "tsbxmlReferenceProcessDataEventCallback", new Class[] { DestructibleObject.class, TElHashFunction.class, java.lang.Short.TYPE }).method.fpcDeepCopy(method);
  }

  public TSBXMLReferenceProcessDataEvent()
  {
  }
}
