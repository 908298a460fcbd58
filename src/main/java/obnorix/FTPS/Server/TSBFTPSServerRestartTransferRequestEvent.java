/*
 * Asks a bound handler whether a transfer may restart at a given position, passing the sender, the
 * position and an allow holder. A constructor binds the handler from a Callback, a target with a
 * method name and types, or a method record, and invoke forwards the three arguments.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerRestartTransferRequestEvent extends VirtualClassMethodInvoker
{
	/**
	 * position is a primitive long, so storing it in the Object array boxes it. For example, 4096
	 * arrives as a Long of 4096.
	 */
	public final void invoke(DestructibleObject sender, long position, TSBBoolean allow)
	{
		invokeObjectFunc(new Object[] { sender, position, allow });
	}

	public TSBFTPSServerRestartTransferRequestEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerRestartTransferRequestEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  /**
   * long.class, not Long.class, is named here so that the binding matches the callback's primitive
   * parameter.
   */
  public TSBFTPSServerRestartTransferRequestEvent(TSBFTPSServerRestartTransferRequestEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerRestartTransferRequestEventCallback", new Class[] { DestructibleObject.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRestartTransferRequestEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerRestartTransferRequestEventCallback(DestructibleObject sender, long position, TSBBoolean allow);
	}
}
