/*
 * Asks a bound handler to supply a server object through an array argument. The handler is bound
 * at construction from a Callback, a target with a method name and types, or a method record.
 * invoke forwards the sender and the array.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSimpleFTPSServerGetServerObjectEvent extends VirtualClassMethodInvoker
{
	/**
	 * The array is shared with the handler. If the handler stores a server into an element, the
	 * caller can read it from the same array after invoke returns.
	 */
	public final void invoke(DestructibleObject sender, TElFTPSServer[] Server)
	{
		invokeObjectFunc(new Object[] { sender, Server });
	}

	public TSBSimpleFTPSServerGetServerObjectEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSServerGetServerObjectEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBSimpleFTPSServerGetServerObjectEvent(TSBSimpleFTPSServerGetServerObjectEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSServerGetServerObjectEventCallback", new Class[] { DestructibleObject.class, TElFTPSServer[].class }).method.fpcDeepCopy(method);
  }

  public TSBSimpleFTPSServerGetServerObjectEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSServerGetServerObjectEventCallback(DestructibleObject Sender, TElFTPSServer[] Server);
	}
}
