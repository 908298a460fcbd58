/*
 * Wraps a password authentication handler that MethodPointer calls with the sender, user name,
 * password and a TSSHAuthPasswordEventParams object rather than a TSBBoolean.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSSHAuthPasswordEvent extends MethodPointer
{
	public TSSHAuthPasswordEvent()
	{
		super();
	}

	public TSSHAuthPasswordEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthPasswordEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The last Class entry names TSSHAuthPasswordEventParams. Its public Accept and
	 * ForceChangePassword fields can be set by the handler on the Params it receives.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthPasswordEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthPasswordEventCallback", new Class[]{EventSender.class, String.class, String.class, TSSHAuthPasswordEventParams.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	public final void invoke(EventSender Sender, String UserName, String Password, TSSHAuthPasswordEventParams Params)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, Password, Params});
	}




	public static interface Callback
	{
				void tsshAuthPasswordEventCallback(EventSender Sender, String UserName, String Password, TSSHAuthPasswordEventParams Params);
	}
}
