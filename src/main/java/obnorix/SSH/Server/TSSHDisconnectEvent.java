/*
 * Wraps a handler for a disconnect whose only argument is the sender; invoke passes it in a
 * one-element array to the method bound through a MethodRecord, through an object with a name and
 * types, or through a Callback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSSHDisconnectEvent extends VirtualClassMethodInvoker
{

  public TSSHDisconnectEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender)
  {
    invokeObjectFunc(new Object[]{sender});
  }

  public TSSHDisconnectEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The Class array holds only DestructibleObject.class, matching the single parameter of the
   * Callback method.
   */
  public TSSHDisconnectEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshDisconnectEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
  }

  public TSSHDisconnectEvent()
  {
  }

  public interface Callback
  {

    public void tsshDisconnectEventCallback(DestructibleObject sender);

  } // tsshDisconnectEventCallback

};
