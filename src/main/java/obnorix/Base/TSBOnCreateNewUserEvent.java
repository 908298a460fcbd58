/*
 * Holds a bound method that takes no arguments and returns a TElCustomUser, and calls it through
 * invoke with an empty argument array.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOnCreateNewUserEvent extends VirtualClassMethodInvoker
{
	public TSBOnCreateNewUserEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOnCreateNewUserEvent(MethodRecord record)
	{
		super(record);
	}

	public final TElCustomUser invoke()
	{
		TElCustomUser result;
		Object tempVar[] = new Object[0];
		Object temp;
		temp = invokeObjectFunc(tempVar);
		// A null result is returned as null; any other type fails with ClassCastException.
		result = (TElCustomUser)temp;
		return result;
	}

	public interface Callback
	{
		TElCustomUser tsbOnCreateNewUserEventCallback();
	}

	public TSBOnCreateNewUserEvent(obnorix.Base.TSBOnCreateNewUserEvent.Callback callback)
	{
		// The empty Class array matches the no-argument tsbOnCreateNewUserEventCallback.
		new VirtualClassMethodInvoker(callback, "tsbOnCreateNewUserEventCallback", new Class[] { }).method.fpcDeepCopy(method);
	}

	public TSBOnCreateNewUserEvent()
	{
	}
}
