/*
 * Signals a bound handler with only the sender, for the completed-transfer result. The handler is
 * bound in a constructor from a Callback, a target with a method name and types, or a method
 * record. invoke forwards that single argument.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSServerTransferCompletedResultEvent extends VirtualClassMethodInvoker
{
	public final void invoke(DestructibleObject sender)
	{
		invokeObjectFunc(new Object[] { sender });
	}

	public TSBFTPSServerTransferCompletedResultEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerTransferCompletedResultEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  /**
   * The class list has one entry, so the callback method must take exactly one DestructibleObject
   * parameter for the binding to match.
   */
  public TSBFTPSServerTransferCompletedResultEvent(TSBFTPSServerTransferCompletedResultEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerTransferCompletedResultEventCallback", new Class[] { DestructibleObject.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerTransferCompletedResultEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerTransferCompletedResultEventCallback(DestructibleObject sender);
	}
}
