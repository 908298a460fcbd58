/*
 * Adapts a write handler to MethodPointer, taking its target from a Callback, a named method plus
 * argument types, or a class descriptor. invoke forwards nine arguments, among them the file
 * position and a byte buffer with its offset and size.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerWriteEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerWriteEventCallback (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger code, TSBString handler);
	}

	public TElSFTPSimpleServerWriteEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerWriteEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerWriteEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * byte[] is named through Class.forName("[B"), so this constructor must declare
	 * ClassNotFoundException.
	 */
	public TElSFTPSimpleServerWriteEvent(Callback callee) throws ClassNotFoundException
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerWriteEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * pos, offset and buffersize are boxed, and buffer is passed as the same array reference, so
	 * the target sees the caller's bytes.
	 */
	public final void invoke (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger code, TSBString handler)
	{
		invokeObjectFunc (new Object[] { sender, handle, Handle, Long.valueOf( pos ), buffer, Integer.valueOf( offset ), Integer.valueOf( buffersize ), code, handler });
	}
}
