/*
 * Wraps a session handler that MethodPointer calls with only the sender and a TSBBoolean Allow
 * object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenSessionEvent extends MethodPointer
{
	public TSSHBeforeOpenSessionEvent()
	{
		super();
	}

	public TSSHBeforeOpenSessionEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenSessionEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The Class array has just two entries, EventSender and TSBBoolean, so the temporary pointer
	 * describes the two-argument Callback method before fpcDeepCopy runs on it with this.method.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenSessionEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenSessionEventCallback", new Class[]{EventSender.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	public final void invoke(EventSender Sender, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenSessionEventCallback(EventSender Sender, TSBBoolean Allow);
	}
}
