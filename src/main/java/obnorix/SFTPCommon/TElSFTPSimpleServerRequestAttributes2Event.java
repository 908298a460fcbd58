/*
 * Adapts a RequestAttributes2 handler to MethodPointer, with its target from a Callback, a named
 * method plus argument types, or a class descriptor. invoke forwards the path, Handle, a
 * TElSftpFileAttributes object and the code and message values.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerRequestAttributes2Event extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerRequestAttributes2EventCallback (EventSender sender, String path, EventSender Handle, TElSftpFileAttributes attributes, TSBInteger code, TSBString message);
	}

	public TElSFTPSimpleServerRequestAttributes2Event()
	{
		super( );
	}

	public TElSFTPSimpleServerRequestAttributes2Event(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerRequestAttributes2Event(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * The Class array mirrors the Callback's six parameters in order, and the name string and
	 * array must be edited together with the interface.
	 */
	public TElSFTPSimpleServerRequestAttributes2Event(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerRequestAttributes2EventCallback", new Class[] { EventSender.class, String.class, EventSender.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * All six arguments are reference types, so nothing is boxed.
	 */
	public final void invoke (EventSender sender, String path, EventSender Handle, TElSftpFileAttributes attributes, TSBInteger code, TSBString message)
	{
		invokeObjectFunc (new Object[] { sender, path, Handle, attributes, code, message });
	}
}
