/*
 * Reports transfer progress to a bound handler: the sender, the bytes done, the bytes total and a
 * cancel holder. A constructor binds the handler from a Callback, a target with a method name and
 * types, or a method record. invoke forwards the four values in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerTransferProgressEvent extends VirtualClassMethodInvoker
{
	/**
	 * Both counts are boxed into Long when they are stored in the array. For example, 1024 done of
	 * 4096 gives the array {sender, 1024L, 4096L, cancel}. Swapping the two longs would still
	 * compile, because both are the same type.
	 */
	public final void invoke(DestructibleObject sender, long bytesDone, long bytesTotal, TSBBoolean cancel)
	{
		invokeObjectFunc(new Object[] { sender, bytesDone, bytesTotal, cancel });
	}

	public TSBFTPSServerTransferProgressEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerTransferProgressEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBFTPSServerTransferProgressEvent(TSBFTPSServerTransferProgressEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerTransferProgressEventCallback", new Class[] { DestructibleObject.class, long.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerTransferProgressEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerTransferProgressEventCallback(DestructibleObject sender, long bytesDone, long bytesTotal, TSBBoolean cancel);
	}
}
