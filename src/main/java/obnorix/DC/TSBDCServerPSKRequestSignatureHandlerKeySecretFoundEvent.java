/*
 * Event wrapper that passes a sender and a single String to a bound handler and returns nothing.
 * Binding works in the same three ways as the other DC event wrappers: target and name, Callback,
 * or MethodRecord.
 */
package obnorix.DC;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent extends VirtualClassMethodInvoker
{
  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(Object target, String methodName, Class[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  public final void invoke(DestructibleObject sender, String value)
  {
    // The String goes through unchanged; a null value is packed like any other argument.
    invokeObjectFunc(new Object[] { sender, value });
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(Callback callback)
  {
    // The long method name must match the Callback interface spelling exactly. The record is
    // deep-copied into this object's method field afterward.
    new VirtualClassMethodInvoker(callback, "tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback", new Class[] { DestructibleObject.class, String.class }).method.fpcDeepCopy(method);
  }
  
  public static abstract interface Callback
  {
    public abstract void tsbdcServerPSKRequestSignatureHandlerKeySecretFoundEventCallback(DestructibleObject sender, String value);
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent(MethodRecord record)
  {
    super(record);
  }
  
  public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent()
  {
  }
}
