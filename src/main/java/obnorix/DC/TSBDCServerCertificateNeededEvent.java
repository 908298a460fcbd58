/*
 * Event wrapper that forwards a sender, a second DestructibleObject context, an array of
 * certificates and a TSBBoolean to a bound handler. Because the same array and flag objects are
 * passed, whatever the handler places in them stays visible to the caller once invoke returns.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerCertificateNeededEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerCertificateNeededEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, DestructibleObject context, TElX509Certificate[] certificates, TSBBoolean flag)
  {
    invokeObjectFunc(new Object[] { sender, context, certificates, flag });
  }
  
  public TSBDCServerCertificateNeededEvent(Callback callback)
  {
    // Two DestructibleObject.class entries come first, so the handler's first two parameters must
    // both accept that type.
    new VirtualClassMethodInvoker(callback, "tsbdcServerCertificateNeededEventCallback", new Class[] { DestructibleObject.class, DestructibleObject.class, TElX509Certificate[].class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerCertificateNeededEventCallback(DestructibleObject sender, DestructibleObject context, TElX509Certificate[] certificates, TSBBoolean flag);
  }
  
  public TSBDCServerCertificateNeededEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerCertificateNeededEvent()
  {
  }
}
