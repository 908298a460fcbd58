/*
 * Wraps an X11 forwarding handler that MethodPointer calls with the sender, the originator host,
 * its port and a TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenX11ForwardingEvent extends MethodPointer
{
	public TSSHBeforeOpenX11ForwardingEvent()
	{
		super();
	}

	public TSSHBeforeOpenX11ForwardingEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenX11ForwardingEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * int.class, not Integer.class, matches the primitive OriginatorPort parameter in Callback.
	 * invoke still hands that value to invokeObjectFunc boxed as an Integer.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenX11ForwardingEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenX11ForwardingEventCallback", new Class[]{EventSender.class, String.class, int.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * OriginatorPort sits between the host and Allow, as in the Class array.
	 */
	public final void invoke(EventSender Sender, String OriginatorHost, int OriginatorPort, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, OriginatorHost, OriginatorPort, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenX11ForwardingEventCallback(EventSender Sender, String OriginatorHost, int OriginatorPort, TSBBoolean Allow);
	}
}
