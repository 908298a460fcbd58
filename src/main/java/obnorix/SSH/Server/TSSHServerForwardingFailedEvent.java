/*
 * Wraps a handler told that a server-side forwarding failed, passing the sender and a peer object,
 * both typed as DestructibleObject, to the bound method.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSSHServerForwardingFailedEvent extends VirtualClassMethodInvoker
{

  public TSSHServerForwardingFailedEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           DestructibleObject peer)
  {
    // Sender and peer share one type, so only their position tells them apart; swapping them here
    // would still satisfy the Class array used in the Callback constructor.
    invokeObjectFunc(new Object[]{sender, peer});
  }

  public TSSHServerForwardingFailedEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHServerForwardingFailedEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshServerForwardingFailedEventCallback", new Class[]{DestructibleObject.class, DestructibleObject.class}).method.fpcDeepCopy(method);
  }

  /**
   * Binds no method by itself.
   */
  public TSSHServerForwardingFailedEvent()
  {
  }

  public interface Callback
  {

    public void tsshServerForwardingFailedEventCallback(DestructibleObject sender,
                                                        DestructibleObject peer);

  } // tsshServerForwardingFailedEventCallback

};
