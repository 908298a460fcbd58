/*
 * Event wrapper that forwards a sender, a byte array, an array of TSP clients and a TSBBoolean to
 * a bound handler. The argument references themselves are passed, so the handler receives the same
 * array and flag objects the caller holds.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TSBBoolean;

public final class TSBDCPKCS7TSPClientNeededEvent extends VirtualClassMethodInvoker
{
  public TSBDCPKCS7TSPClientNeededEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, byte[] data, TElCustomTSPClient[] clients, TSBBoolean flag)
  {
    // The clients array reference goes into the argument array as is, not as a copy.
    invokeObjectFunc(new Object[] { sender, data, clients, flag });
  }
  
  public TSBDCPKCS7TSPClientNeededEvent(Callback callback)
    throws ClassNotFoundException
  {
    // "[B" is the JVM binary name of byte[], so Class.forName resolves it to byte[].class. This
    // constructor therefore declares ClassNotFoundException even though the lookup of a primitive
    // array type does not fail in practice.
    new VirtualClassMethodInvoker(callback, "tsbdcpkcs7TSPClientNeededEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), TElCustomTSPClient[].class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcpkcs7TSPClientNeededEventCallback(DestructibleObject sender, byte[] data, TElCustomTSPClient[] clients, TSBBoolean flag);
  }
  
  public TSBDCPKCS7TSPClientNeededEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCPKCS7TSPClientNeededEvent()
  {
  }
}
