/*
 * Holds a bound method that takes an int id and an object, and calls it through invoke, which
 * returns nothing. Unlike the other wrappers it has no Callback interface or Callback constructor.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBRegisterObjectNotifyFunc extends VirtualClassMethodInvoker
{
	public TSBRegisterObjectNotifyFunc(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBRegisterObjectNotifyFunc(MethodRecord record)
	{
		super(record);
	}

	public TSBRegisterObjectNotifyFunc()
	{
	}

	public final void invoke(int objId, Object obj)
	{
		Object tempVar[] = new Object[2];
		tempVar[0] = objId;
		tempVar[1] = obj;
		invokeObjectFunc(tempVar);
	}

}
