/*
 * Tells a bound handler about a newly created session thread, passing the sender and that thread.
 * Binding happens in a constructor from a Callback, a target with a method name and types, or a
 * method record. invoke forwards both arguments.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSimpleFTPSServerNewConnectionEvent extends VirtualClassMethodInvoker
{
	public final void invoke(DestructibleObject sender, TElSimpleFTPSServerSessionThread newSessionThread)
	{
		invokeObjectFunc(new Object[] { sender, newSessionThread });
	}

	public TSBSimpleFTPSServerNewConnectionEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSServerNewConnectionEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  /**
   * The class list must name TElSimpleFTPSServerSessionThread in the second place, matching the
   * Callback parameter, because the method is named only as a string here.
   */
  public TSBSimpleFTPSServerNewConnectionEvent(TSBSimpleFTPSServerNewConnectionEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSServerNewConnectionEventCallback", new Class[] { DestructibleObject.class, TElSimpleFTPSServerSessionThread.class }).method.fpcDeepCopy(method);
  }

  public TSBSimpleFTPSServerNewConnectionEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSServerNewConnectionEventCallback(DestructibleObject Sender, TElSimpleFTPSServerSessionThread NewSessionThread);
	}
}
