/*
 * Asks a bound handler whether to accept a connection before it is set up, passing the sender, the
 * client address, a port and an accept holder. A constructor binds the handler from a Callback, a
 * target with a method name and types, or a method record. invoke forwards the four arguments.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSServerBeforeNewConnectionEvent extends VirtualClassMethodInvoker
{
	/**
	 * Port is a primitive int, so it is boxed when stored in the array. For example, 2121 arrives
	 * as an Integer of 2121, while the binding below names int.class to match the callback's
	 * primitive parameter.
	 */
	public final void invoke(DestructibleObject sender, String ClientAddress, int Port, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[] { sender, ClientAddress, Port, Accept });
	}

	public TSBSimpleFTPSServerBeforeNewConnectionEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSServerBeforeNewConnectionEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBSimpleFTPSServerBeforeNewConnectionEvent(TSBSimpleFTPSServerBeforeNewConnectionEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSServerBeforeNewConnectionEventCallback", new Class[] { DestructibleObject.class, String.class, int.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public TSBSimpleFTPSServerBeforeNewConnectionEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSServerBeforeNewConnectionEventCallback(DestructibleObject Sender, String ClientAddress, int Port, TSBBoolean Accept);
	}
}
