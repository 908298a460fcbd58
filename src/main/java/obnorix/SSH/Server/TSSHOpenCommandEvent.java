/*
 * Wraps a handler run when a command opens on a tunnel connection, handing the sender, the
 * connection and the command string to the method bound at construction.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenCommandEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenCommandEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String command)
  {
    // The three values go in the order the Callback method declares, since invokeObjectFunc
    // receives them only by position.
    invokeObjectFunc(new Object[]{sender, connection, command});
  }

  /**
   * Here the caller supplies the target object, method name and parameter types directly; for
   * invoke to fit, the types should describe three parameters in the same order.
   */
  public TSSHOpenCommandEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHOpenCommandEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenCommandEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenCommandEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenCommandEventCallback(DestructibleObject sender,
                                             TElSSHTunnelConnection connection,
                                             String command);

  } // tsshOpenCommandEventCallback

};
