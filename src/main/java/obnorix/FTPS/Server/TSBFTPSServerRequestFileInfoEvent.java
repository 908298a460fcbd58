/*
 * Routes a request for file information to a bound handler, passing the sender, a path, a
 * file-info object and a result-code holder. The handler is bound at construction, from a
 * Callback, a target with a method name and types, or a method record. Each invoke packs the four
 * arguments in order and forwards them.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoEvent extends VirtualClassMethodInvoker
{
	public final void invoke(DestructibleObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, fileInfo, resultCode });
	}

	public TSBFTPSServerRequestFileInfoEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerRequestFileInfoEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  /**
   * The method is named only as a string here. If the Callback method is renamed or its parameters
   * change, this name and class list must change with it, because the compiler will not catch a
   * mismatch.
   */
  public TSBFTPSServerRequestFileInfoEvent(TSBFTPSServerRequestFileInfoEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerRequestFileInfoEventCallback", new Class[] { DestructibleObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRequestFileInfoEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerRequestFileInfoEventCallback(DestructibleObject sender, String path, TElFTPSServerFileInfo fileInfo, TSBInteger resultCode);
	}
}
