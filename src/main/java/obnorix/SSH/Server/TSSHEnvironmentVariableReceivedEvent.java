/*
 * Wraps a handler told when an environment variable arrives on a tunnel connection; invoke
 * forwards the sender, the connection, the variable name and the value to the bound method in that
 * order. The Callback constructor finds tsshEnvironmentVariableReceivedEventCallback by name and
 * four parameter types; the other constructors accept a prepared MethodRecord or an explicit
 * object, name and types.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHEnvironmentVariableReceivedEvent extends VirtualClassMethodInvoker
{

  public TSSHEnvironmentVariableReceivedEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection,
                           String name,
                           String value)
  {
    // name and value are both String, so their order in this array is the only thing that keeps
    // them apart; it must stay name then value, as declared in Callback.
    invokeObjectFunc(new Object[]{sender, connection, name, value});
  }

  public TSSHEnvironmentVariableReceivedEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHEnvironmentVariableReceivedEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshEnvironmentVariableReceivedEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, String.class}).method.fpcDeepCopy(method);
  }

  public TSSHEnvironmentVariableReceivedEvent()
  {
  }

  public interface Callback
  {

    public void tsshEnvironmentVariableReceivedEventCallback(DestructibleObject sender,
                                                             TElSSHTunnelConnection connection,
                                                             String name,
                                                             String value);

  } // tsshEnvironmentVariableReceivedEventCallback

};
