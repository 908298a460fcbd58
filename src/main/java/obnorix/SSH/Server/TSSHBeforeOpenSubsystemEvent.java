/*
 * Wraps a handler consulted before a subsystem opens. invoke gathers the sender, the subsystem as
 * a TSBString, the tunnel connection and a TSBBoolean into one array and passes it to the method
 * bound at construction. The Callback constructor resolves tsshBeforeOpenSubsystemEventCallback by
 * name and four parameter types, so the interface and that lookup must change together.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHBeforeOpenSubsystemEvent extends VirtualClassMethodInvoker
{

  public TSSHBeforeOpenSubsystemEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TSBString subsystem,
                           TElSSHTunnelConnection connection,
                           TSBBoolean accept)
  {
    // The subsystem comes second here, before the connection; the Callback declaration and its
    // Class array follow the same order, which the positional array relies on.
    invokeObjectFunc(new Object[]{sender, subsystem, connection, accept});
  }

  public TSSHBeforeOpenSubsystemEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHBeforeOpenSubsystemEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshBeforeOpenSubsystemEventCallback", new Class[]{DestructibleObject.class, TSBString.class, TElSSHTunnelConnection.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSSHBeforeOpenSubsystemEvent()
  {
  }

  public interface Callback
  {

    public void tsshBeforeOpenSubsystemEventCallback(DestructibleObject sender,
                                                     TSBString subsystem,
                                                     TElSSHTunnelConnection connection,
                                                     TSBBoolean accept);

  } // tsshBeforeOpenSubsystemEventCallback

};
