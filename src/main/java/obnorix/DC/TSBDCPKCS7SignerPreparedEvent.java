/*
 * Event wrapper that passes a sender and a prepared TElMessageSigner to a bound handler through
 * invokeObjectFunc. A handler is bound by name and types, by Callback, or by MethodRecord.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElMessageSigner;

public final class TSBDCPKCS7SignerPreparedEvent extends VirtualClassMethodInvoker
{
  public TSBDCPKCS7SignerPreparedEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, TElMessageSigner signer)
  {
    invokeObjectFunc(new Object[] { sender, signer });
  }
  
  public TSBDCPKCS7SignerPreparedEvent(Callback callback)
  {
    // The method name string must match the Callback method exactly, or the temporary invoker
    // binds to nothing. Its method record is then deep-copied with this object's method field as
    // the argument.
    new VirtualClassMethodInvoker(callback, "tsbdcpkcs7SignerPreparedEventCallback", new Class[] { DestructibleObject.class, TElMessageSigner.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcpkcs7SignerPreparedEventCallback(DestructibleObject sender, TElMessageSigner signer);
  }
  
  public TSBDCPKCS7SignerPreparedEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCPKCS7SignerPreparedEvent()
  {
  }
}
