/*
 * Wraps a connection handler that MethodPointer calls with the sender, a long Handle and a
 * TElSocket.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElSocket;

public final class TSSHConnectEvent extends MethodPointer
{
	public TSSHConnectEvent()
	{
		super();
	}

	public TSSHConnectEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHConnectEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * long.class, not Long.class, matches the primitive Handle parameter of Callback.
	 */
	@SuppressWarnings("unchecked")
	public TSSHConnectEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshConnectEventCallback", new Class[]{EventSender.class, long.class, obnorix.Base.TElSocket.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Handle is boxed to Long in the Object array, and its place between Sender and Socket must
	 * follow the Class array.
	 */
	public final void invoke(EventSender Sender, long Handle, obnorix.Base.TElSocket Socket)
	{
		invokeObjectFunc(new Object[]{Sender, Handle, Socket});
	}




	public static interface Callback
	{
				void tsshConnectEventCallback(EventSender Sender, long Handle, obnorix.Base.TElSocket Socket);
	}
}
