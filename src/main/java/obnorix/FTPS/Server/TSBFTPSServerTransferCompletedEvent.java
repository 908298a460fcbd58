/*
 * Reports that a transfer has completed to a bound handler, passing the sender and a result
 * holder. The handler comes from a Callback, a target with a method name and types, or a method
 * record supplied to a constructor. invoke forwards both arguments.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerTransferCompletedEvent extends VirtualClassMethodInvoker
{
	/**
	 * The result holder is the caller's own object, so whatever the handler sets in it can be read
	 * after the call.
	 */
	public final void invoke(DestructibleObject sender, TSBInteger result)
	{
		invokeObjectFunc(new Object[] { sender, result });
	}

	public TSBFTPSServerTransferCompletedEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerTransferCompletedEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBFTPSServerTransferCompletedEvent(TSBFTPSServerTransferCompletedEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerTransferCompletedEventCallback", new Class[] { DestructibleObject.class, TSBInteger.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerTransferCompletedEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerTransferCompletedEventCallback(DestructibleObject sender, TSBInteger result);
	}
}
