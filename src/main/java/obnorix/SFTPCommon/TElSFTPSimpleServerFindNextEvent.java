/*
 * Adapts a find-next handler to MethodPointer, taking its target from a Callback, a named method
 * plus argument types, or a class descriptor. invoke passes the six find-next arguments on in
 * order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindNextEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerFindNextEventCallback (EventSender sender, String name, EventSender Handle, TElSftpFileInfo fileInfo, TSBInteger code, TSBString handle);
	}

	public TElSFTPSimpleServerFindNextEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerFindNextEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerFindNextEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * Keep the name string and this Class array identical to the Callback signature, including
	 * Handle as EventSender and the trailing TSBString named handle.
	 */
	public TElSFTPSimpleServerFindNextEvent(Callback callee)
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerFindNextEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * The Object array order follows the parameter list one for one.
	 */
	public final void invoke (EventSender sender, String name, EventSender Handle, TElSftpFileInfo fileInfo, TSBInteger code, TSBString handle)
	{
		invokeObjectFunc (new Object[] { sender, name, Handle, fileInfo, code, handle });
	}
}
