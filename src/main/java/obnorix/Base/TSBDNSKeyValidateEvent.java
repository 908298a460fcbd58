/*
 * Wraps a method that receives a sender, a TElDNSPublicKeyRecord and a TSBBoolean, and fires it
 * through invoke. The target comes from a MethodRecord, from an object plus a method name and
 * parameter classes, or from a Callback implementation.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSKeyValidateEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbdnsKeyValidateEventCallback (DestructibleObject Sender, TElDNSPublicKeyRecord Record, TSBBoolean Validate); }

	public TSBDNSKeyValidateEvent(MethodRecord method)
	{
		super(method);
	}

	/**
	 * Arguments go into the array in the same order as the Callback parameters and are handed to
	 * the inherited invokeObjectFunc; a null argument becomes a null element.
	 */
	public final void invoke (DestructibleObject Sender, TElDNSPublicKeyRecord Record, TSBBoolean Validate)
	{
		invokeObjectFunc(new Object[] { Sender, Record, Validate });
	}

	public TSBDNSKeyValidateEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDNSKeyValidateEvent(TSBDNSKeyValidateEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbdnsKeyValidateEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElDNSPublicKeyRecord.class, obnorix.Base.TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBDNSKeyValidateEvent()
	{
		super();
	}
}
