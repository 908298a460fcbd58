/*
 * Wraps a keyboard-interactive handler that MethodPointer calls with the sender, user name, two
 * TElStringList prompt lists, TSBString Name and Instruction objects, and a TElBits value.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public final class TSSHAuthKeyboardEvent extends MethodPointer
{
	public TSSHAuthKeyboardEvent()
	{
		super();
	}

	public TSSHAuthKeyboardEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthKeyboardEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * The Class array lists TElStringList twice and TSBString twice. Only position tells Prompts
	 * from GroupPrompts and Name from Instruction, so reordering any of them here needs the same
	 * change in invoke and Callback.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthKeyboardEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthKeyboardEventCallback", new Class[]{EventSender.class, String.class, obnorix.Base.TElStringList.class, TSBString.class, TSBString.class, obnorix.Base.TElStringList.class, TElBits.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * No parameter is primitive, so nothing is boxed.
	 */
	public final void invoke(EventSender Sender, String UserName, obnorix.Base.TElStringList Prompts, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList GroupPrompts, TElBits GroupParams)
	{
		invokeObjectFunc(new Object[]{Sender, UserName, Prompts, Name, Instruction, GroupPrompts, GroupParams});
	}




	public static interface Callback
	{
				void tsshAuthKeyboardEventCallback(EventSender Sender, String UserName, obnorix.Base.TElStringList Prompts, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList GroupPrompts, TElBits GroupParams);
	}
}
