/*
 * Hands an authentication attempt to a bound handler: the sender, a user name, a password, an
 * accept holder and a return-string holder. The handler is bound from a Callback, a target with a
 * method name and types, or a method record. invoke forwards all five arguments in order.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBSimpleFTPSServerAuthAttemptEvent extends VirtualClassMethodInvoker
{
	/**
	 * Username and Password are both Strings, and the class list names String twice. A swap in
	 * order would therefore bind and run without a type error, with each value arriving in the
	 * other parameter.
	 */
	public final void invoke(DestructibleObject sender, String Username, String Password, TSBBoolean Accept, TSBString ReturnString)
	{
		invokeObjectFunc(new Object[] { sender, Username, Password, Accept, ReturnString });
	}

	public TSBSimpleFTPSServerAuthAttemptEvent(MethodRecord method)
	{
		super(method);
	}

  public TSBSimpleFTPSServerAuthAttemptEvent(Object target, String methodName, Class[] methodArgs)
  {
    super(target, methodName, methodArgs);
  }

  public TSBSimpleFTPSServerAuthAttemptEvent(TSBSimpleFTPSServerAuthAttemptEvent.Callback function)
  {
    // Bind the callback through a temporary invoker and copy its method record into this one.
    new VirtualClassMethodInvoker(function, "tsbSimpleFTPSServerAuthAttemptEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, TSBBoolean.class, TSBString.class }).method.fpcDeepCopy(method);
  }
  
  public TSBSimpleFTPSServerAuthAttemptEvent()
  {
  }

	public static interface Callback
	{
		abstract void tsbSimpleFTPSServerAuthAttemptEventCallback(DestructibleObject sender, String Username, String Password, TSBBoolean Accept, TSBString ReturnString);
	}
}
