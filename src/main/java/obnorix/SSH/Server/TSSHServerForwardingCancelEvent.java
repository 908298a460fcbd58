/*
 * Wraps a handler for cancelling a server-side forwarding, passing the sender, the address to bind
 * and the port number to the bound method; no tunnel connection is among the arguments.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSSHServerForwardingCancelEvent extends VirtualClassMethodInvoker
{

  public TSSHServerForwardingCancelEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           String addressToBind,
                           int portNumberToBind)
  {
    // portNumberToBind is autoboxed to Integer; the Callback lookup declares int.class for this
    // third slot.
    invokeObjectFunc(new Object[]{sender, addressToBind, portNumberToBind});
  }

  public TSSHServerForwardingCancelEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The three-type Class array must keep matching the Callback method for the lookup to see the
   * same signature.
   */
  public TSSHServerForwardingCancelEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshServerForwardingCancelEventCallback", new Class[]{DestructibleObject.class, String.class, int.class}).method.fpcDeepCopy(method);
  }

  public TSSHServerForwardingCancelEvent()
  {
  }

  public interface Callback
  {

    public void tsshServerForwardingCancelEventCallback(DestructibleObject sender,
                                                        String addressToBind,
                                                        int portNumberToBind);

  } // tsshServerForwardingCancelEventCallback

};
