/*
 * Wraps a disconnect handler that MethodPointer calls with the sender as its only argument.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSSHDisconnectEvent extends MethodPointer
{
	public TSSHDisconnectEvent()
	{
		super();
	}

	public TSSHDisconnectEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHDisconnectEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The one-entry Class array, EventSender alone, ties this pointer to the single-parameter
	 * Callback method.
	 */
	@SuppressWarnings("unchecked")
	public TSSHDisconnectEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshDisconnectEventCallback", new Class[]{EventSender.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * The array always holds exactly one element, Sender.
	 */
	public final void invoke(EventSender Sender)
	{
		invokeObjectFunc(new Object[]{Sender});
	}




	public static interface Callback
	{
				void tsshDisconnectEventCallback(EventSender Sender);
	}
}
