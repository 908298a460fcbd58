/*
 * Adapts a read handler to MethodPointer, taking its target from a Callback, a named method plus
 * argument types, or a class descriptor. invoke forwards ten arguments, including a byte buffer
 * with its offset and size.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerReadEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerReadEventCallback (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger bufferSize, TSBInteger code, TSBString handler);
	}

	public TElSFTPSimpleServerReadEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerReadEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerReadEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * Class.forName("[B") is the JVM name for byte[] and throws the checked
	 * ClassNotFoundException, which is why this constructor declares it.
	 */
	public TElSFTPSimpleServerReadEvent(Callback callee) throws ClassNotFoundException
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerReadEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * pos is boxed with Long.valueOf, and offset and buffersize with Integer.valueOf. buffer goes
	 * in as the same array reference, so the target sees the caller's array.
	 */
	public final void invoke (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int buffersize, TSBInteger bufferSize, TSBInteger code, TSBString handler)
	{
		invokeObjectFunc (new Object[] { sender, handle, Handle, Long.valueOf( pos ), buffer, Integer.valueOf( offset ), Integer.valueOf( buffersize ), bufferSize, code, handler });
	}
}
