/*
 * Holds a bound method that takes a key string and a String array whose first slot carries a value
 * back, and calls it through invoke.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSASLGetValueEvent extends VirtualClassMethodInvoker
{
	public TSBSASLGetValueEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSASLGetValueEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(String Key, String[] Value)
	{
		// Slot 0 is cleared first, so if the target stores nothing the caller reads null; Value
		// must be non-null and have at least one element.
		Value[0] = null;
		Object tempVar[] = new Object[2];
		tempVar[0] = Key;
		tempVar[1] = Value;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbsaslGetValueEventCallback(String Key, String[] Value);
	}

	public TSBSASLGetValueEvent(obnorix.Base.TSBSASLGetValueEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbsaslGetValueEventCallback", new Class[] { String.class, String[].class }).method.fpcDeepCopy(method);
	}

	public TSBSASLGetValueEvent()
	{
	}
}
