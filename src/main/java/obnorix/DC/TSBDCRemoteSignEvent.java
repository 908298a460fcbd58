/*
 * Event wrapper for a handler that takes a sender and a byte array and returns a byte array. Its
 * invoke method returns the handler's result after a cast.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBDCRemoteSignEvent extends VirtualClassMethodInvoker
{
  public TSBDCRemoteSignEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final byte[] invoke(DestructibleObject sender, byte[] data)
  {
    // The Object result is cast to byte[]; a null result passes through as null, and any other
    // type throws ClassCastException here.
    return (byte[])invokeObjectFunc(new Object[] { sender, data });
  }
  
  public TSBDCRemoteSignEvent(Callback callback)
    throws ClassNotFoundException
  {
    // The type list uses Class.forName("[B") for byte[], which is why this constructor declares
    // ClassNotFoundException.
    new VirtualClassMethodInvoker(callback, "tsbdcRemoteSignEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B") }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract byte[] tsbdcRemoteSignEventCallback(DestructibleObject sender, byte[] data);
  }
  
  public TSBDCRemoteSignEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCRemoteSignEvent()
  {
  }
}
