/*
 * Adapts a find-next result handler to MethodPointer, with its target coming from a Callback, a
 * named method plus argument types, or a class descriptor. invoke hands five arguments on in
 * order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindNextResultEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerFindNextResultEventCallback (EventSender sender, String name, EventSender Handle, TSBInteger code, TSBString handle);
	}

	public TElSFTPSimpleServerFindNextResultEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerFindNextResultEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerFindNextResultEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * There is one Class entry per Callback parameter, in order, and these entries and the name
	 * string must change together with the interface.
	 */
	public TElSFTPSimpleServerFindNextResultEvent(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerFindNextResultEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * Only object types are passed, so the arguments enter the Object array unboxed.
	 */
	public final void invoke (EventSender sender, String name, EventSender Handle, TSBInteger code, TSBString handle)
	{
		invokeObjectFunc (new Object[] { sender, name, Handle, code, handle });
	}
}
