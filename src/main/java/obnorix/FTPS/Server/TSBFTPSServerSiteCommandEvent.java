/*
 * Passes a site command to a bound handler along with a result-code holder and a result-string
 * holder. The handler is bound at construction, from a Callback, a target with a method name and
 * types, or a method record. invoke then forwards the four arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerSiteCommandEvent extends VirtualClassMethodInvoker
{
	/**
	 * The two holders are passed as objects, so any change the handler makes to them is visible to
	 * the caller once invoke returns.
	 */
	public final void invoke(DestructibleObject sender, String name, TSBInteger resultCode, TSBString resultString)
	{
		invokeObjectFunc(new Object[] { sender, name, resultCode, resultString });
	}

	public TSBFTPSServerSiteCommandEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBFTPSServerSiteCommandEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBFTPSServerSiteCommandEvent(TSBFTPSServerSiteCommandEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbftpsServerSiteCommandEventCallback", new Class[] { DestructibleObject.class, String.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerSiteCommandEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbftpsServerSiteCommandEventCallback(DestructibleObject sender, String name, TSBInteger resultCode, TSBString resultString);
	}
}
