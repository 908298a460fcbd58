/*
 * Tells a bound handler about a new listener connection, passing the sender, the socket and an
 * accept holder. Binding happens at construction from a Callback, a target with a method name and
 * types, or a method record. invoke forwards the three arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSListenerNewConnectionEvent extends VirtualClassMethodInvoker
{
	/**
	 * accept is passed as a holder object, so a value the handler sets in it is the one the caller
	 * reads after invoke returns.
	 */
	public final void invoke(DestructibleObject sender, TElSocket socket, TSBBoolean accept)
	{
		invokeObjectFunc(new Object[] { sender, socket, accept });
	}

	public TSBSimpleFTPSListenerNewConnectionEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSListenerNewConnectionEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBSimpleFTPSListenerNewConnectionEvent(TSBSimpleFTPSListenerNewConnectionEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSListenerNewConnectionEventCallback", new Class[] { DestructibleObject.class, TElSocket.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public TSBSimpleFTPSListenerNewConnectionEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSListenerNewConnectionEventCallback(DestructibleObject sender, TElSocket socket, TSBBoolean accept);
	}
}
