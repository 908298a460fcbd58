/*
 * Event wrapper that hands a sender, the certificate being checked, a TElMemoryCertStorage and a
 * TSBBoolean to a bound handler. The storage type is the concrete memory class, not the more
 * general storage type used by the certificates-found event.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerCertificateValidateEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerCertificateValidateEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, TElX509Certificate certificate, TElMemoryCertStorage storage, TSBBoolean flag)
  {
    // The flag object is passed by reference, so the caller can read it back after invoke returns.
    invokeObjectFunc(new Object[] { sender, certificate, storage, flag });
  }
  
  public TSBDCServerCertificateValidateEvent(Callback callback)
  {
    // The parameter types must name TElMemoryCertStorage exactly, because a handler declared with
    // a broader storage type would not match this list.
    new VirtualClassMethodInvoker(callback, "tsbdcServerCertificateValidateEventCallback", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElMemoryCertStorage.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerCertificateValidateEventCallback(DestructibleObject sender, TElX509Certificate certificate, TElMemoryCertStorage storage, TSBBoolean flag);
  }
  
  public TSBDCServerCertificateValidateEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerCertificateValidateEvent()
  {
  }
}
