/*
 * Wraps a keyboard-interactive response handler that MethodPointer calls with prompts, responses,
 * Name and Instruction, group prompts, a TElBits value and a TSBBoolean Accept object. Unlike the
 * keyboard request event, it carries no user name.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSSHAuthKeyboardResponseEvent extends MethodPointer
{
	public TSSHAuthKeyboardResponseEvent()
	{
		super();
	}

	public TSSHAuthKeyboardResponseEvent(Object aobject, String s, Class [] aclass)
	{
		super(aobject, s, aclass);
	}

	public TSSHAuthKeyboardResponseEvent(ClassTypeDescriptor handler)
	{
		super(handler);
	}

	/**
	 * TElStringList appears three times, for Prompts, Responses and GroupPrompts. Types alone
	 * cannot tell them apart, so their order here must match invoke and Callback.
	 */
	@SuppressWarnings("unchecked")
	public TSSHAuthKeyboardResponseEvent(Callback fn)
	{
		MethodPointer proto = new MethodPointer(fn, 
			"tsshAuthKeyboardResponseEventCallback", new Class[]{EventSender.class, obnorix.Base.TElStringList.class, obnorix.Base.TElStringList.class, TSBString.class, TSBString.class, obnorix.Base.TElStringList.class, TElBits.class, TSBBoolean.class});
		proto.method.fpcDeepCopy(this.method);
	}

	/**
	 * The eight arguments, none primitive, are packed in Callback's order.
	 */
	public final void invoke(EventSender Sender, obnorix.Base.TElStringList Prompts, obnorix.Base.TElStringList Responses, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList GroupPrompts, TElBits GroupParams, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, Prompts, Responses, Name, Instruction, GroupPrompts, GroupParams, Accept});
	}




	public static interface Callback
	{
				void tsshAuthKeyboardResponseEventCallback(EventSender Sender, obnorix.Base.TElStringList Prompts, obnorix.Base.TElStringList Responses, TSBString Name, TSBString Instruction, obnorix.Base.TElStringList GroupPrompts, TElBits GroupParams, TSBBoolean Accept);
	}
}
