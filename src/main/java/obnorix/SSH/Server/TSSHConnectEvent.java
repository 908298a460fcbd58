/*
 * Wraps a handler for a new connection, passing the sender, a connection ID and a TElSocket to the
 * bound method; this event carries a socket rather than a tunnel connection.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;

public final class TSSHConnectEvent extends VirtualClassMethodInvoker
{

  public TSSHConnectEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           long connectionID,
                           TElSocket socket)
  {
    // connectionID is a primitive long, autoboxed to Long in the array, while the Callback lookup
    // names long.class for that slot.
    invokeObjectFunc(new Object[]{sender, connectionID, socket});
  }

  public TSSHConnectEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHConnectEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshConnectEventCallback", new Class[]{DestructibleObject.class, long.class, TElSocket.class}).method.fpcDeepCopy(method);
  }

  /**
   * The no-argument constructor binds nothing itself.
   */
  public TSSHConnectEvent()
  {
  }

  public interface Callback
  {

    public void tsshConnectEventCallback(DestructibleObject sender,
                                         long connectionID,
                                         TElSocket socket);

  } // tsshConnectEventCallback

};
