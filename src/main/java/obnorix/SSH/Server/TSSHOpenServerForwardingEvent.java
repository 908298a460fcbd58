/*
 * Wraps a handler for opening a server-side forwarding; invoke forwards only the sender and the
 * tunnel connection, as a two-element array, to the method chosen at construction.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenServerForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHOpenServerForwardingEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection)
  {
    invokeObjectFunc(new Object[]{sender, connection});
  }

  public TSSHOpenServerForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The Callback method is looked up by the literal tsshOpenServerForwardingEventCallback with
   * DestructibleObject and TElSSHTunnelConnection as its types; both must stay in step with the
   * interface below.
   */
  public TSSHOpenServerForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenServerForwardingEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
  }

  /**
   * This constructor binds no method of its own.
   */
  public TSSHOpenServerForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenServerForwardingEventCallback(DestructibleObject sender,
                                                      TElSSHTunnelConnection connection);

  } // tsshOpenServerForwardingEventCallback

};
