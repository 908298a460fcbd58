/*
 * Forwards a block of file data to a bound handler with the sender and a result-code holder. The
 * handler is bound in a constructor from a Callback, a target with a method name and types, or a
 * method record. invoke passes the three arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerWriteFileEvent extends VirtualClassMethodInvoker
{
	/**
	 * The array reference itself goes into the argument array, so the handler sees the caller's
	 * byte array rather than a copy made here.
	 */
	public final void invoke(DestructibleObject sender, byte[] data, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, data, resultCode });
	}

	public TSBFTPSServerWriteFileEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerWriteFileEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

	public TSBFTPSServerWriteFileEvent(TSBFTPSServerWriteFileEvent.Callback function)
	{
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerWriteFileEventCallback", new Class[] { DestructibleObject.class, byte[].class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

  public TSBFTPSServerWriteFileEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerWriteFileEventCallback(DestructibleObject sender, byte[] data, TSBInteger resultCode);
	}
}
