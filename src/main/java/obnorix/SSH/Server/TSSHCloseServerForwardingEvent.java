/*
 * Wraps a handler for closing a server-side forwarding, passing the sender, the tunnel connection
 * and the client TElSocket to the bound method. It can be bound from a MethodRecord, from an
 * object with a method name and parameter types, or from a Callback implementation looked up by
 * the fixed name tsshCloseServerForwardingEventCallback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHCloseServerForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHCloseServerForwardingEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           TElSocket clientSocket)
  {
    invokeObjectFunc(new Object[]{sender, connection, clientSocket});
  }

  /**
   * Unlike the Callback constructor, this one lets the caller pick any method name and parameter
   * types; they must still fit the three-element array that invoke builds.
   */
  public TSSHCloseServerForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHCloseServerForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshCloseServerForwardingEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, TElSocket.class}).method.fpcDeepCopy(method);
  }

  public TSSHCloseServerForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshCloseServerForwardingEventCallback(DestructibleObject sender,
                                                       TElSSHTunnelConnection connection,
                                                       TElSocket clientSocket);

  } // tsshCloseServerForwardingEventCallback

};
