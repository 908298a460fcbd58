/*
 * Wraps a password-change handler that MethodPointer calls with the sender, user name, old and new
 * password strings, and a TSBBoolean Allow object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHAuthPasswordChangeEvent extends MethodPointer
{
	public TSSHAuthPasswordChangeEvent()
	{
		super();
	}

	public TSSHAuthPasswordChangeEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthPasswordChangeEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The three String.class entries cover UserName, OldPassword and NewPassword. Swapping old and
	 * new would pass type matching unnoticed, so keep this order in step with invoke and Callback.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthPasswordChangeEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthPasswordChangeEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.
			class});
		proto.method.fpcDeepCopy(this.method);
	}

	public final void invoke(EventSender Sender, String UserName, String OldPassword, String NewPassword, TSBBoolean Allow)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, OldPassword, NewPassword, Allow});
	}




	public static interface Callback
	{
				void tsshAuthPasswordChangeEventCallback(EventSender Sender, String UserName, String OldPassword, String NewPassword, TSBBoolean Allow);
	}
}
