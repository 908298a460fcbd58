/*
 * Wraps a handler for opening a client-side forwarding on a tunnel connection; invoke forwards the
 * sender, the connection, the bind address and port, and the originator IP and port as a
 * six-element array. Binding comes from a MethodRecord, from an object with a method name and
 * parameter types, or from a Callback resolved by its fixed method name and six types.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenClientForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenClientForwardingEvent(MethodRecord method)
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
    // The argument order matches the close-client-forwarding event; both ports are autoboxed to
    // Integer, while the Callback lookup names int.class in the fourth and sixth positions.
    invokeObjectFunc(new Object[]{sender, connection, bindAddress, bindPort, originatorIP, originatorPort});
  }

  public TSSHOpenClientForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHOpenClientForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenClientForwardingEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenClientForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenClientForwardingEventCallback(DestructibleObject sender,
                                                      TElSSHTunnelConnection connection,
                                                      String bindAddress,
                                                      int bindPort,
                                                      String originatorIP,
                                                      int originatorPort);

  } // tsshOpenClientForwardingEventCallback

};
