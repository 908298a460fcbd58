/*
 * Event wrapper that passes a sender, a String and a TSBString to a bound handler. Since the
 * handler returns nothing, the TSBString holder is the only object through which the handler can
 * pass anything back.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

public final class TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, String value, TSBString result)
  {
    // The result holder is the third argument; handlers write into it rather than returning a
    // value.
    invokeObjectFunc(new Object[] { sender, value, result });
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(Callback callback)
  {
    // The type list ends with TSBString.class, not String.class, so a handler whose last parameter
    // is a plain String will not bind.
    new VirtualClassMethodInvoker(callback, "tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback", new Class[] { DestructibleObject.class, String.class, TSBString.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerPSKRequestSignatureHandlerKeySecretNeededEventCallback(DestructibleObject sender, String value, TSBString result);
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent()
  {
  }
}
