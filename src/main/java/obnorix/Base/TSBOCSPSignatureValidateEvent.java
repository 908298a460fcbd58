/*
 * Holds a bound method that takes a sender and a boolean flag and returns a boolean, and calls it
 * through invoke. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOCSPSignatureValidateEvent extends VirtualClassMethodInvoker
{
	public TSBOCSPSignatureValidateEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOCSPSignatureValidateEvent(MethodRecord record)
	{
		super(record);
	}

	public final boolean invoke(DestructibleObject Sender, boolean ISRequest)
	{
		Object tempVar[] = new Object[2];
		tempVar[0] = Sender;
		// The primitive flag is autoboxed to Boolean here, while the Callback binding declares
		// Boolean.TYPE, which matches a primitive boolean parameter.
		tempVar[1] = ISRequest;
		Object temp;
		temp = invokeObjectFunc(tempVar);
		return ((Boolean)temp).booleanValue();
	}

	public interface Callback
	{
		boolean tsbocspSignatureValidateEventCallback(DestructibleObject Sender, boolean ISRequest);
	}

	public TSBOCSPSignatureValidateEvent(obnorix.Base.TSBOCSPSignatureValidateEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbocspSignatureValidateEventCallback", new Class[] { DestructibleObject.class, Boolean.TYPE }).method.fpcDeepCopy(method);
	}

	public TSBOCSPSignatureValidateEvent()
	{
	}
}
