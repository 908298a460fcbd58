/*
 * Wraps a handler run when a command on a tunnel connection closes, forwarding the sender, the
 * connection and the command string to the method bound at construction.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHCloseCommandEvent extends VirtualClassMethodInvoker
{

  public TSSHCloseCommandEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String command)
  {
    // The order sender, connection, command mirrors the Callback parameters and the Class array
    // used when binding a Callback; invokeObjectFunc sees only these positions.
    invokeObjectFunc(new Object[]{sender, connection, command});
  }

  public TSSHCloseCommandEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The temporary invoker does the lookup and its method record goes through fpcDeepCopy; the
   * temporary itself is not stored anywhere.
   */
  public TSSHCloseCommandEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshCloseCommandEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class}).method.fpcDeepCopy(method);
  }

  public TSSHCloseCommandEvent()
  {
  }

  public interface Callback
  {

    public void tsshCloseCommandEventCallback(DestructibleObject sender,
                                              TElSSHTunnelConnection connection,
                                              String command);

  } // tsshCloseCommandEventCallback

};
