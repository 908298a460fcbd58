/*
 * Adapts an open-file handler to MethodPointer, taking its target from a Callback, a named method
 * plus argument types, or a class descriptor. invoke forwards ten arguments, three of which are
 * primitive ints.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerOpenFileEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerOpenFileEventCallback (EventSender sender, String remotefile, int DesiredAccess, int Flags, int attrFlag, TElSftpFileAttributes fileAttributes, TSBObject Handle, TSBInteger code, TSBString handler, TSBString message);
	}

	public TElSFTPSimpleServerOpenFileEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerOpenFileEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerOpenFileEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * The three int parameters are listed as int.class, not Integer.class, to match the primitive
	 * types in the Callback signature, and the order must match that signature too.
	 */
	public TElSFTPSimpleServerOpenFileEvent(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerOpenFileEventCallback", new Class[] { EventSender.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * DesiredAccess, Flags and attrFlag are boxed with Integer.valueOf because an Object array
	 * cannot hold primitives, while the other seven are passed as they are.
	 */
	public final void invoke (EventSender sender, String remotefile, int DesiredAccess, int Flags, int attrFlag, TElSftpFileAttributes fileAttributes, TSBObject Handle, TSBInteger code, TSBString handler, TSBString message)
	{
		invokeObjectFunc (new Object[] { sender, remotefile, Integer.valueOf( DesiredAccess ), Integer.valueOf( Flags ), Integer.valueOf( attrFlag ), fileAttributes, Handle, code, handler, message });
	}
}
