/*
 * Wraps a Callback as an invoker so a module, session, numeric event code and TSBBoolean handled
 * flag can be passed to tElPKCSNotifyEventCallback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TElPKCSNotifyEvent extends VirtualClassMethodInvoker
{
	public static interface Callback
	{
		void tElPKCSNotifyEventCallback(DestructibleObject hModule, TElPKCS11SessionInfo session, long event, TSBBoolean handled);
	}

	public TElPKCSNotifyEvent(Callback callback)
	{
		// Binds the callback's method by name and exact parameter types on a temporary invoker,
		// then copies that method record into this instance's method field.
		new VirtualClassMethodInvoker(callback, "tElPKCSNotifyEventCallback", new Class[] { DestructibleObject.class, TElPKCS11SessionInfo.class, long.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TElPKCSNotifyEvent(MethodRecord value)
	{
		super(value);
	}
	
	public TElPKCSNotifyEvent(Object obj, String name, Class[] types)
	{
		super(obj, name, types);
	}
	
	public TElPKCSNotifyEvent()
	{
	}

	public final void invoke(DestructibleObject hModule, TElPKCS11SessionInfo session, long event, TSBBoolean handled)
	{
		invokeObjectFunc(new Object[]{hModule, session, event, handled});
	}
}
