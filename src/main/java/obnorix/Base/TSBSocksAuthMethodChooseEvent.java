/*
 * Holds a bound method that takes a sender, two int arrays and a TSBBoolean holder, and calls it
 * through invoke, which returns nothing. Before the call, invoke swaps the first array for a fresh
 * one of the same length, while the second array and the holder are passed as given.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSocksAuthMethodChooseEvent extends VirtualClassMethodInvoker
{
	public TSBSocksAuthMethodChooseEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBSocksAuthMethodChooseEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, int AllowedChallengeIds[], int SuccessresponseIds[], TSBBoolean Reject)
	{
		// A null argument gives length 0 here; for a 3-element input, a new 3-element array is
		// made and passed to ArrayHelper.copy together with the original.
		int tempVar0[] = new int[(AllowedChallengeIds == null)?0:(AllowedChallengeIds).length];
		ArrayHelper.copy(AllowedChallengeIds, tempVar0);
		// From here on the local refers to the new array, so writes the target makes to it never
		// reach the caller's original array.
		AllowedChallengeIds = tempVar0;
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		tempVar[1] = AllowedChallengeIds;
		tempVar[2] = SuccessresponseIds;
		tempVar[3] = Reject;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbSocksAuthMethodChooseEventCallback(DestructibleObject Sender, int AllowedChallengeIds[], int SuccessresponseIds[], TSBBoolean Reject);
	}

	public TSBSocksAuthMethodChooseEvent(obnorix.Base.TSBSocksAuthMethodChooseEvent.Callback callback) throws ClassNotFoundException
	{
		new VirtualClassMethodInvoker(callback, "tsbSocksAuthMethodChooseEventCallback", new Class[] { DestructibleObject.class, Class.forName("[I"), Class.forName("[I"), TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBSocksAuthMethodChooseEvent()
	{
	}
}
