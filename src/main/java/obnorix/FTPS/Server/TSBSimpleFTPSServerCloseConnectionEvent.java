/*
 * Notifies a bound handler that a connection is closing, passing the sender and the session
 * thread. The handler is bound in a constructor from a Callback, a target with a method name and
 * types, or a method record. invoke forwards both arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSimpleFTPSServerCloseConnectionEvent extends VirtualClassMethodInvoker
{
	/**
	 * The session thread reference is passed directly, so the handler receives the same thread
	 * object the caller holds.
	 */
	public final void invoke(DestructibleObject sender, TElSimpleFTPSServerSessionThread sessionThread)
	{
		invokeObjectFunc(new Object[] { sender, sessionThread });
	}

	public TSBSimpleFTPSServerCloseConnectionEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSServerCloseConnectionEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBSimpleFTPSServerCloseConnectionEvent(TSBSimpleFTPSServerCloseConnectionEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSServerCloseConnectionEventCallback", new Class[] { DestructibleObject.class, TElSimpleFTPSServerSessionThread.class }).method.fpcDeepCopy(method);
  }

  public TSBSimpleFTPSServerCloseConnectionEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSServerCloseConnectionEventCallback(DestructibleObject Sender, TElSimpleFTPSServerSessionThread SessionThread);
	}
}
