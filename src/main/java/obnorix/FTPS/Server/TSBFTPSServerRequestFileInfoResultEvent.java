/*
 * Forwards the result of a file-information request to a bound handler, with the sender, a file
 * name, a file-info object and a result-code holder. Binding happens in a constructor, from a
 * Callback, a target with a method name and types, or a method record. invoke passes the arguments
 * through in the declared order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRequestFileInfoResultEvent extends VirtualClassMethodInvoker
{
	/**
	 * FileName fills the second slot, the same String slot the Callback receives as its second
	 * parameter.
	 */
	public final void invoke(DestructibleObject sender, String FileName, TElFTPSServerFileInfo fileInfo, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, FileName, fileInfo, resultCode });
	}

	public TSBFTPSServerRequestFileInfoResultEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerRequestFileInfoResultEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  /**
   * The class list must follow invoke's order exactly: DestructibleObject, String,
   * TElFTPSServerFileInfo, TSBInteger. A reordering here would stop it matching the Callback
   * signature.
   */
  public TSBFTPSServerRequestFileInfoResultEvent(TSBFTPSServerRequestFileInfoResultEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerRequestFileInfoResultEventCallback", new Class[] { DestructibleObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRequestFileInfoResultEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerRequestFileInfoResultEventCallback(DestructibleObject sender, String FileName, TElFTPSServerFileInfo fileInfo, TSBInteger resultCode);
	}
}
