/*
 * Holds a bound method that takes a TElStringList and returns nothing, and calls it through
 * invoke. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSASLChallengeEvent extends VirtualClassMethodInvoker
{
	public TSBSASLChallengeEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSASLChallengeEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(TElStringList Response)
	{
		Object tempVar[] = new Object[1];
		// The list object is passed as is, so changes the target makes to it are visible to the
		// caller afterwards.
		tempVar[0] = Response;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbsaslChallengeEventCallback(TElStringList Response);
	}

	public TSBSASLChallengeEvent(obnorix.Base.TSBSASLChallengeEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbsaslChallengeEventCallback", new Class[] { TElStringList.class }).method.fpcDeepCopy(method);
	}

	public TSBSASLChallengeEvent()
	{
	}
}
