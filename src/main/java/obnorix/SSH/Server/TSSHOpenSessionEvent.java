/*
 * Wraps a handler for a session opening on a tunnel connection, forwarding the sender and the
 * connection to the bound method as a two-element array.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElSSHTunnelConnection;

public final class TSSHOpenSessionEvent extends VirtualClassMethodInvoker
{

  /**
   * A MethodRecord bound elsewhere is reused directly, without a lookup in this class.
   */
  public TSSHOpenSessionEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           TElSSHTunnelConnection connection)
  {
    invokeObjectFunc(new Object[]{sender, connection});
  }

  public TSSHOpenSessionEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  /**
   * The Callback path builds a throwaway invoker for the lookup and keeps only the method record
   * copied through fpcDeepCopy; the throwaway invoker is not stored.
   */
  public TSSHOpenSessionEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshOpenSessionEventCallback", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
  }

  public TSSHOpenSessionEvent()
  {
  }

  public interface Callback
  {

    public void tsshOpenSessionEventCallback(DestructibleObject sender,
                                             TElSSHTunnelConnection connection);

  } // tsshOpenSessionEventCallback

};
