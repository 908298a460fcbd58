/*
 * Adapts a find-first handler to the MethodPointer mechanism. The target can be a Callback
 * implementation, a named method on an object, or a class descriptor, and invoke passes the seven
 * find-first arguments on to it.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindFirstEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerFindFirstEventCallback (EventSender sender, String directory, TSBObject Handle, TElSftpFileInfo fileInfo, TSBInteger code, TSBString handler, TSBString message);
	}

	public TElSFTPSimpleServerFindFirstEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerFindFirstEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerFindFirstEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * The method name string and this Class array must be kept in step with the Callback
	 * signature, with the same order and the same types.
	 */
	public TElSFTPSimpleServerFindFirstEvent(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerFindFirstEventCallback", new Class[] { EventSender.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * Arguments go into the Object array in declaration order, and none of them needs boxing.
	 */
	public final void invoke (EventSender sender, String directory, TSBObject Handle, TElSftpFileInfo fileInfo, TSBInteger code, TSBString handler, TSBString message)
	{
		invokeObjectFunc (new Object[] { sender, directory, Handle, fileInfo, code, handler, message });
	}
}
