/*
 * Wraps a handler for closing a client-side forwarding on a tunnel connection. invoke packs the
 * sender, the connection, the bind address and port, and the originator IP and port into one
 * positional array for invokeObjectFunc. The Callback constructor looks up
 * tsshCloseClientForwardingEventCallback with a matching six-type list; the other constructors
 * take a prepared MethodRecord or an explicit object, name and types.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHCloseClientForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHCloseClientForwardingEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String bindAddress,
                           int bindPort,
                           String originatorIP,
                           int originatorPort)
  {
    // Both ports are autoboxed to Integer and both addresses are String, so swapping bindAddress
    // with originatorIP, or the two ports, would still match the types and go unnoticed at this
    // call.
    invokeObjectFunc(new Object[]{sender, connection, bindAddress, bindPort, originatorIP, originatorPort});
  }

  public TSSHCloseClientForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHCloseClientForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshCloseClientForwardingEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class}).method.fpcDeepCopy(method);
  }

  public TSSHCloseClientForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshCloseClientForwardingEventCallback(DestructibleObject sender,
                                                       TElSSHTunnelConnection connection,
                                                       String bindAddress,
                                                       int bindPort,
                                                       String originatorIP,
                                                       int originatorPort);

  } // tsshCloseClientForwardingEventCallback

};
