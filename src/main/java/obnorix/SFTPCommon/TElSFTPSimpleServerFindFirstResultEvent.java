/*
 * Adapts a find-first result handler to MethodPointer. The target comes from a Callback, a named
 * method with its argument types, or a class descriptor, and invoke passes six arguments on to it.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindFirstResultEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerFindFirstResultEventCallback (EventSender sender, String directory, String fileName, EventSender Handle, TSBInteger code, TSBString handler);
	}

	public TElSFTPSimpleServerFindFirstResultEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerFindFirstResultEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerFindFirstResultEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * The name string and the six Class entries mirror the Callback method exactly, so a change to
	 * that signature means changing both here.
	 */
	public TElSFTPSimpleServerFindFirstResultEvent(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerFindFirstResultEventCallback", new Class[] { EventSender.class, String.class, String.class, EventSender.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * Handle is typed EventSender here, matching the Callback and the Class array, and the array
	 * order must match them as well.
	 */
	public final void invoke (EventSender sender, String directory, String fileName, EventSender Handle, TSBInteger code, TSBString handler)
	{
		invokeObjectFunc (new Object[] { sender, directory, fileName, Handle, code, handler });
	}
}
