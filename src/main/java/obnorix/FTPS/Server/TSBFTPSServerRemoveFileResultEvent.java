/*
 * Adapts a handler for a file-removal result to one fixed signature: sender, path and a
 * result-code holder. A handler is bound in a constructor, from a Callback, from a target object
 * with a method name and parameter types, or from a ready method record. invoke then forwards the
 * three arguments to it.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileResultEvent extends VirtualClassMethodInvoker
{
	/**
	 * The array order must match the Callback parameters, because the call goes through the bound
	 * method record and the compiler cannot check it.
	 */
	public final void invoke(DestructibleObject sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}

	public TSBFTPSServerRemoveFileResultEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerRemoveFileResultEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBFTPSServerRemoveFileResultEvent(TSBFTPSServerRemoveFileResultEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerRemoveFileResultEventCallback", new Class[] { DestructibleObject.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRemoveFileResultEvent()
  {
  }
	
	public static interface Callback
	{
		abstract void tsbftpsServerRemoveFileResultEventCallback(DestructibleObject sender, String path, TSBInteger resultCode);
	}
}
