/*
 * Adapts a listener for the step before a session opens to the generic invoker base. A handler is
 * bound from a MethodRecord, from an object plus a method name and parameter types, or from a
 * Callback implementation, and invoke then passes the sender and a TSBBoolean to that bound
 * method.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenSessionEvent extends VirtualClassMethodInvoker
{

  public TSSHBeforeOpenSessionEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TSBBoolean accept)
  {
    // The array order sender, accept must match the Callback parameter order, because
    // invokeObjectFunc receives the values only by position.
    invokeObjectFunc(new Object[]{sender, accept});
  }

  public TSSHBeforeOpenSessionEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHBeforeOpenSessionEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshBeforeOpenSessionEventCallback", new Class[]{DestructibleObject.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSSHBeforeOpenSessionEvent()
  {
  }

  public interface Callback
  {

    public void tsshBeforeOpenSessionEventCallback(DestructibleObject sender,
                                                   TSBBoolean accept);

  } // tsshBeforeOpenSessionEventCallback

};
