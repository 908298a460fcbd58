/*
 * Event wrapper that hands a sender, a certificate and a certificate storage to a bound handler
 * through the inherited invokeObjectFunc. The handler can be bound by target and method name, by a
 * Callback implementation, or by an existing MethodRecord.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;

public final class TSBDCCertificatesFoundEvent extends VirtualClassMethodInvoker
{
  public TSBDCCertificatesFoundEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, TElX509Certificate certificate, TElCustomCertStorage storage)
  {
    // The arguments are packed in the same order as the parameter types used at binding, so the
    // two lists must stay in step.
    invokeObjectFunc(new Object[] { sender, certificate, storage });
  }
  
  public TSBDCCertificatesFoundEvent(Callback callback)
  {
    // The superclass no-argument constructor runs first, implicitly. A temporary invoker is bound
    // to the callback by the exact interface method name, and fpcDeepCopy is then called on its
    // method record with this object's method field.
    new VirtualClassMethodInvoker(callback, "tsbdcCertificatesFoundEventCallback", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElCustomCertStorage.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcCertificatesFoundEventCallback(DestructibleObject sender, TElX509Certificate certificate, TElCustomCertStorage storage);
  }
  
  public TSBDCCertificatesFoundEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCCertificatesFoundEvent()
  {
  }
}
