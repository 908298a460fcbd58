/*
 * Event wrapper that forwards a sender, a String, a TElStringList and an array of
 * TElDCServerRequestSignatureHandler to a bound handler. The handler array type comes from the
 * same package, so it needs no import.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;

public final class TSBDCServerSignatureHandlerNeededEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerSignatureHandlerNeededEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, String value, TElStringList list, TElDCServerRequestSignatureHandler[] handlers)
  {
    // The handlers array is passed by reference; its length and contents are whatever the caller
    // supplied.
    invokeObjectFunc(new Object[] { sender, value, list, handlers });
  }
  
  public TSBDCServerSignatureHandlerNeededEvent(Callback callback)
  {
    // TElDCServerRequestSignatureHandler[].class names the array type, so the handler's fourth
    // parameter must be that exact array type.
    new VirtualClassMethodInvoker(callback, "tsbdcServerSignatureHandlerNeededEventCallback", new Class[] { DestructibleObject.class, String.class, TElStringList.class, TElDCServerRequestSignatureHandler[].class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerSignatureHandlerNeededEventCallback(DestructibleObject sender, String value, TElStringList list, TElDCServerRequestSignatureHandler[] handlers);
  }
  
  public TSBDCServerSignatureHandlerNeededEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerSignatureHandlerNeededEvent()
  {
  }
}
