/*
 * Lets callers fire a bound handler that receives a sender and a byte array and returns a byte
 * array. The handler is given as a MethodRecord, as an object with a method name and parameter
 * types, or as a Callback.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBXMLRemoteSignEvent extends VirtualClassMethodInvoker
{
  public TSBXMLRemoteSignEvent(MethodRecord method)
  {
    super(method);
  }

  public final byte[] invoke(DestructibleObject sender, byte[] digestInfoBlob)
  {
    // The result is cast to byte[]: a null passes through, and any other type throws
    // ClassCastException.
    return (byte[])invokeObjectFunc(new Object[] { sender, digestInfoBlob });
  }

  public TSBXMLRemoteSignEvent(Object obj, String methodName, Class[] methodParams)
  {
    super(obj, methodName, methodParams);
  }

  public static interface Callback
  {
    public byte[] tsbxmlRemoteSignEventCallback(DestructibleObject sender, byte[] digestInfoBlob);
  }

  public TSBXMLRemoteSignEvent(Callback callback)
  {
    // builds a method record for the callback and copies it into this invoker
    new VirtualClassMethodInvoker(callback, "tsbxmlRemoteSignEventCallback", new Class[] { DestructibleObject.class, byte[].class }).method.fpcDeepCopy(method);
  }

  public TSBXMLRemoteSignEvent()
  {
  }
}
