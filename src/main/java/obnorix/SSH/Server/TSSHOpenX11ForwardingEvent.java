/*
 * Wraps a handler for X11 forwarding opening on a tunnel connection; invoke forwards the sender,
 * the connection, the cookie string and the screen number to the method bound at construction.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenX11ForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenX11ForwardingEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String singleCookie,
                           int screenNumber)
  {
    // screenNumber is autoboxed to Integer in the array; the Callback lookup names int.class for
    // that fourth position.
    invokeObjectFunc(new Object[]{sender, connection, singleCookie, screenNumber});
  }

  public TSSHOpenX11ForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * Compared with the before-open X11 event, this list adds TElSSHTunnelConnection in second place
   * and has no TSBBoolean, so the two Callback interfaces are not interchangeable.
   */
  public TSSHOpenX11ForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenX11ForwardingEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, int.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenX11ForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenX11ForwardingEventCallback(DestructibleObject sender,
                                                   TElSSHTunnelConnection connection,
                                                   String singleCookie,
                                                   int screenNumber);

  } // tsshOpenX11ForwardingEventCallback

};
