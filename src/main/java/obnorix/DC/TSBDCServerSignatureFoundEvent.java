/*
 * Event wrapper that passes a sender, a String, a TElStringList and a TSBBoolean to a bound
 * handler. The list and flag are passed as the caller's own objects, so any changes the handler
 * makes to them remain once invoke returns.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;

public final class TSBDCServerSignatureFoundEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerSignatureFoundEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, String value, TElStringList list, TSBBoolean flag)
  {
    // The order value, list, flag must match the Class array in the Callback constructor.
    invokeObjectFunc(new Object[] { sender, value, list, flag });
  }
  
  public TSBDCServerSignatureFoundEvent(Callback callback)
  {
    // String.class here is the plain Java type, unlike the TSBString holder used by the
    // key-secret-needed event.
    new VirtualClassMethodInvoker(callback, "tsbdcServerSignatureFoundEventCallback", new Class[] { DestructibleObject.class, String.class, TElStringList.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerSignatureFoundEventCallback(DestructibleObject sender, String value, TElStringList list, TSBBoolean flag);
  }
  
  public TSBDCServerSignatureFoundEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerSignatureFoundEvent()
  {
  }
}
