/*
 * Wraps a handler for the step before a shell opens on a tunnel connection. invoke forwards
 * sender, connection and a TSBBoolean flag object as one positional array to whichever method the
 * constructor bound. Binding comes from a MethodRecord, from an object with a method name and
 * parameter types, or from a Callback whose method is looked up by its literal name.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHBeforeOpenShellEvent extends VirtualClassMethodInvoker
{

  public TSSHBeforeOpenShellEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           TSBBoolean accept)
  {
    invokeObjectFunc(new Object[]{sender, connection, accept});
  }

  public TSSHBeforeOpenShellEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The name literal and the Class array must match the Callback declaration exactly, since they
   * are all the lookup receives.
   */
  public TSSHBeforeOpenShellEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshBeforeOpenShellEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSSHBeforeOpenShellEvent()
  {
  }

  public interface Callback
  {

    public void tsshBeforeOpenShellEventCallback(DestructibleObject sender,
                                                 TElSSHTunnelConnection connection,
                                                 TSBBoolean accept);

  } // tsshBeforeOpenShellEventCallback

};
