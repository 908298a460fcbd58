/*
 * Adapts a write-result handler to MethodPointer, with its target from a Callback, a named method
 * plus argument types, or a class descriptor. invoke forwards nine arguments in the same shape as
 * the write event: position, byte buffer, offset, size, code and handler.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerWriteResultEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerWriteResultEventCallback (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger code, TSBString handler);
	}

	public TElSFTPSimpleServerWriteResultEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerWriteResultEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerWriteResultEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * Class.forName("[B") supplies the byte[] parameter, hence the declared
	 * ClassNotFoundException, and the nine entries follow the Callback order.
	 */
	public TElSFTPSimpleServerWriteResultEvent(Callback callee) throws ClassNotFoundException
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerWriteResultEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * Long.valueOf and Integer.valueOf box the three primitives before they enter the Object
	 * array.
	 */
	public final void invoke (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger code, TSBString handler)
	{
		invokeObjectFunc (new Object[] { sender, handle, Handle, Long.valueOf( pos ), buffer, Integer.valueOf( offset ), Integer.valueOf( buffersize ), code, handler });
	}
}
