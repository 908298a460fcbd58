/*
 * Wraps a handler for a shell opening on a tunnel connection; invoke passes the sender and the
 * connection, in that order, to the method bound by any of the constructors.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenShellEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenShellEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection)
  {
    invokeObjectFunc(new Object[]{sender, connection});
  }

  public TSSHOpenShellEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * Name and types are fixed here, so a Callback handler needs no lookup set-up from the caller;
   * the interface method must keep this exact name and these two parameters.
   */
  public TSSHOpenShellEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenShellEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenShellEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenShellEventCallback(DestructibleObject sender,
                                           TElSSHTunnelConnection connection);

  } // tsshOpenShellEventCallback

};
