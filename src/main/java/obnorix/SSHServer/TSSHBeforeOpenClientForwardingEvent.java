/*
 * Wraps a client forwarding handler that MethodPointer calls with the host and port to connect to,
 * the originator host and port, and a TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenClientForwardingEvent extends MethodPointer
{
	public TSSHBeforeOpenClientForwardingEvent()
	{
		super();
	}

	public TSSHBeforeOpenClientForwardingEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHBeforeOpenClientForwardingEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The Class array alternates String and int twice. Keeping PortNumber next to HostToConnect
	 * and OriginatorPort next to OriginatorHost, here, in invoke and in Callback, is what pairs
	 * each port with its host.
	 */
	@SuppressWarnings("unchecked")
	public TSSHBeforeOpenClientForwardingEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshBeforeOpenClientForwardingEventCallback", new Class[]{EventSender.class, String.class, int.class, String.class, int.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * PortNumber and OriginatorPort are boxed to Integer when packed.
	 */
	public final void invoke(EventSender Sender, String HostToConnect, int PortNumber, String OriginatorHost, int OriginatorPort, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, HostToConnect, PortNumber, OriginatorHost, OriginatorPort, Allow});
	}




	public static interface Callback
	{
				void tsshBeforeOpenClientForwardingEventCallback(EventSender Sender, String HostToConnect, int PortNumber, String OriginatorHost, int OriginatorPort, TSBBoolean Allow);
	}
}
