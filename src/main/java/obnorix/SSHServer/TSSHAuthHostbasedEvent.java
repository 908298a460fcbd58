/*
 * Wraps a host-based authentication handler that MethodPointer calls with the sender, user name,
 * two host name strings, a TElSSHKey public key and a TSBBoolean Accept object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHKey;

public final class TSSHAuthHostbasedEvent extends MethodPointer
{
	public TSSHAuthHostbasedEvent()
	{
		super();
	}

	public TSSHAuthHostbasedEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthHostbasedEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * Three String.class entries stand for UserName, HostName and ClientHostName in that order.
	 * Swapping the two host names here or in invoke would still match by type, so the order has to
	 * be kept by hand.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthHostbasedEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthHostbasedEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, 
			obnorix.SSHCommon.TElSSHKey.class, TSBBoolean.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Accept is passed as the object itself, so a change the handler makes to it is seen by the
	 * caller.
	 */
	public final void invoke(EventSender Sender, String UserName, String HostName, String ClientHostName, obnorix.SSHCommon.TElSSHKey PublicKey, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, HostName, ClientHostName, PublicKey, Accept});
	}




	public static interface Callback
	{
				void tsshAuthHostbasedEventCallback(EventSender Sender, String UserName, String HostName, String ClientHostName, obnorix.SSHCommon.TElSSHKey PublicKey, TSBBoolean Accept);
	}
}
