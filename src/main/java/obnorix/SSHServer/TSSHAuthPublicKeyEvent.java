/*
 * Wraps a public-key authentication handler that MethodPointer calls with the sender, user name, a
 * TElSSHKey and a TSBBoolean Accept object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHKey;

public final class TSSHAuthPublicKeyEvent extends MethodPointer
{
	public TSSHAuthPublicKeyEvent()
	{
		super();
	}

	public TSSHAuthPublicKeyEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthPublicKeyEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The name string and Class array must match Callback's method exactly, both the name and the
	 * parameter types in order, for fn's method to be the one described.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthPublicKeyEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthPublicKeyEventCallback", new Class[]{EventSender.class, String.class, obnorix.SSHCommon.TElSSHKey.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Accept travels as an object reference, so a change the handler makes to it reaches the
	 * caller.
	 */
	public final void invoke(EventSender Sender, String UserName, obnorix.SSHCommon.TElSSHKey PublicKey, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, PublicKey, Accept});
	}




	public static interface Callback
	{
				void tsshAuthPublicKeyEventCallback(EventSender Sender, String UserName, obnorix.SSHCommon.TElSSHKey PublicKey, TSBBoolean Accept);
	}
}
