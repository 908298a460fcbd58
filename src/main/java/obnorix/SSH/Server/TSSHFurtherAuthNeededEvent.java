/*
 * Wraps a handler asked whether a login needs further authentication; invoke forwards the sender,
 * the login string and a TSBBoolean object to the bound method.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSSHFurtherAuthNeededEvent extends VirtualClassMethodInvoker
{

  public TSSHFurtherAuthNeededEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           String login,
                           TSBBoolean furtherAuthNeeded)
  {
    // The TSBBoolean is passed as an object reference, so the caller of invoke holds the same
    // instance the handler receives.
    invokeObjectFunc(new Object[]{sender, login, furtherAuthNeeded});
  }

  public TSSHFurtherAuthNeededEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The lookup's Class array lists DestructibleObject, String and TSBBoolean, the same order as
   * the Callback method and the array built in invoke.
   */
  public TSSHFurtherAuthNeededEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshFurtherAuthNeededEventCallback", new Class[]{DestructibleObject.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSSHFurtherAuthNeededEvent()
  {
  }

  public interface Callback
  {

    public void tsshFurtherAuthNeededEventCallback(DestructibleObject sender,
                                                   String login,
                                                   TSBBoolean furtherAuthNeeded);

  } // tsshFurtherAuthNeededEventCallback

};
