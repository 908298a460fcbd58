/*
 * Holds a bound method that takes a sender, a TElPublicKeyMaterial and a TSBBoolean holder, and
 * calls it through invoke. invoke returns nothing, so the caller can see the call's effect only
 * through the objects it passed in.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBRawPublicKeyValidateEvent extends VirtualClassMethodInvoker
{
	public TSBRawPublicKeyValidateEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBRawPublicKeyValidateEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, TElPublicKeyMaterial Key, TSBBoolean Validate)
	{
		Object tempVar[] = new Object[3];
		tempVar[0] = Sender;
		tempVar[1] = Key;
		// Validate is passed as the same object, not a copy, so any state the target sets on it is
		// seen by the caller.
		tempVar[2] = Validate;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbRawPublicKeyValidateEventCallback(DestructibleObject Sender, TElPublicKeyMaterial Key, TSBBoolean Validate);
	}

	public TSBRawPublicKeyValidateEvent(obnorix.Base.TSBRawPublicKeyValidateEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbRawPublicKeyValidateEventCallback", new Class[] { DestructibleObject.class, TElPublicKeyMaterial.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBRawPublicKeyValidateEvent()
	{
	}
}
