/*
 * Wraps a handler for a shell closing on a tunnel connection; invoke forwards the sender and the
 * connection as a two-element array to the method chosen at construction.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHCloseShellEvent extends VirtualClassMethodInvoker
{

  public TSSHCloseShellEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection)
  {
    invokeObjectFunc(new Object[]{sender, connection});
  }

  public TSSHCloseShellEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The lookup uses the literal tsshCloseShellEventCallback and two parameter types; renaming the
   * Callback method without changing this literal would leave the lookup asking for a name the
   * handler no longer has.
   */
  public TSSHCloseShellEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshCloseShellEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
  }

  public TSSHCloseShellEvent()
  {
  }

  public interface Callback
  {

    public void tsshCloseShellEventCallback(DestructibleObject sender,
                                            TElSSHTunnelConnection connection);

  } // tsshCloseShellEventCallback

};
