/*
 * Gives a received user name to a bound handler with two boolean holders, accept and
 * passwordRequired. The handler is bound at construction, from a Callback, a target with a method
 * name and types, or a method record. invoke then forwards the four arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerUsernameReceivedEvent extends VirtualClassMethodInvoker
{
	/**
	 * accept and passwordRequired have the same type, and the class list names TSBBoolean twice.
	 * Swapping their order would bind without any type error, yet each flag would land in the
	 * other parameter.
	 */
	public final void invoke(DestructibleObject sender, String username, TSBBoolean accept, TSBBoolean passwordRequired)
	{
		invokeObjectFunc(new Object[] { sender, username, accept, passwordRequired });
	}

	public TSBFTPSServerUsernameReceivedEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerUsernameReceivedEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBFTPSServerUsernameReceivedEvent(TSBFTPSServerUsernameReceivedEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerUsernameReceivedEventCallback", new Class[] { DestructibleObject.class, String.class, TSBBoolean.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerUsernameReceivedEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerUsernameReceivedEventCallback(DestructibleObject sender, String username, TSBBoolean accept, TSBBoolean passwordRequired);
	}
}
