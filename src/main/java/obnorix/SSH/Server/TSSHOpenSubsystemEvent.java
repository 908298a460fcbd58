/*
 * Wraps a handler for a subsystem opening on a tunnel connection; invoke forwards the sender, the
 * connection and the subsystem as a plain String.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenSubsystemEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenSubsystemEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String subsystem)
  {
    // The connection comes before the subsystem here, the reverse of the before-open subsystem
    // event, which also takes the subsystem as a TSBString rather than a String; handlers for the
    // two events cannot share one parameter list.
    invokeObjectFunc(new Object[]{sender, connection, subsystem});
  }

  public TSSHOpenSubsystemEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The Class array lists String.class for the subsystem, matching the Callback declaration.
   */
  public TSSHOpenSubsystemEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenSubsystemEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenSubsystemEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenSubsystemEventCallback(DestructibleObject sender,
                                               TElSSHTunnelConnection connection,
                                               String subsystem);

  } // tsshOpenSubsystemEventCallback

};
