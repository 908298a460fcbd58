/*
 * Wraps an authentication-attempt handler so MethodPointer can call it with the sender, user name,
 * attempt count and a TSBBoolean Accept object.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSSHAuthAttemptEvent extends MethodPointer
{
	public TSSHAuthAttemptEvent()
	{
		super();
	}

	public TSSHAuthAttemptEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthAttemptEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The name string and Class array repeat the Callback method, using int.class for the
	 * primitive parameter. fpcDeepCopy then runs on the temporary pointer's method with
	 * this.method as its argument.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthAttemptEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthAttemptEventCallback", new Class[]{EventSender.class, String.class, int.class, 
			TSBBoolean.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * Arguments are packed in declared order, and AuthAttempt is boxed to Integer.
	 */
	public final void invoke(EventSender Sender, String UserName, int AuthAttempt, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, AuthAttempt, Accept});
	}




	public static interface Callback
	{
				void tsshAuthAttemptEventCallback(EventSender Sender, String UserName, int AuthAttempt,
 TSBBoolean Accept);
	}
}
