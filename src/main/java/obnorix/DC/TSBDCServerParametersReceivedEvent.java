/*
 * Event wrapper that forwards a sender and a TElRelativeDistinguishedName of received parameters
 * to a bound handler. The handler returns nothing, and invoke sends only these two arguments.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElRelativeDistinguishedName;

public final class TSBDCServerParametersReceivedEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerParametersReceivedEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, TElRelativeDistinguishedName parameters)
  {
    // The parameters object reference is passed directly, so the handler sees the caller's
    // instance.
    invokeObjectFunc(new Object[] { sender, parameters });
  }
  
  public TSBDCServerParametersReceivedEvent(Callback callback)
  {
    // The binding uses two types only; a handler with extra parameters would not match this list.
    new VirtualClassMethodInvoker(callback, "tsbdcServerParametersReceivedEventCallback", new Class[] { DestructibleObject.class, TElRelativeDistinguishedName.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerParametersReceivedEventCallback(DestructibleObject sender, TElRelativeDistinguishedName parameters);
  }
  
  public TSBDCServerParametersReceivedEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerParametersReceivedEvent()
  {
  }
}
