/*
 * Wraps a handler that MethodPointer calls with the sender, a user name and a TSBBoolean
 * FurtherAuthNeeded object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHFurtherAuthNeededEvent extends MethodPointer
{
	public TSSHFurtherAuthNeededEvent()
	{
		super();
	}

	public TSSHFurtherAuthNeededEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHFurtherAuthNeededEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The Class array (EventSender, String, TSBBoolean) must match Callback's parameters in order.
	 */
	@SuppressWarnings("unchecked")
	public TSSHFurtherAuthNeededEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshFurtherAuthNeededEventCallback", new Class[]{EventSender.class, String.class, TSBBoolean.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * FurtherAuthNeeded is passed as the object itself, so a value the handler sets on it is seen
	 * by the caller.
	 */
	public final void invoke(EventSender Sender, String UserName, TSBBoolean FurtherAuthNeeded)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, FurtherAuthNeeded});
	}




	public static interface Callback
	{
				void tsshFurtherAuthNeededEventCallback(EventSender Sender, String UserName, TSBBoolean FurtherAuthNeeded);
	}
}
