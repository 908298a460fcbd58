/*
 * Adapts a read-result handler to MethodPointer, taking its target from a Callback, a named method
 * plus argument types, or a class descriptor. invoke forwards ten arguments, including a byte
 * buffer with three int positions: offset, shift and buffersize.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerReadResultEvent extends MethodPointer 
{
	public interface Callback
	{
		void tElSFTPSimpleServerReadResultEventCallback (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int shift, int buffersize, TSBInteger code, TSBString handler);
	}

	public TElSFTPSimpleServerReadResultEvent()
	{
		super( );
	}

	public TElSFTPSimpleServerReadResultEvent(Object caller, String methodName, Class[] argsTypes)
	{
		super(caller, methodName, argsTypes);
	}

	public TElSFTPSimpleServerReadResultEvent(ClassTypeDescriptor callerClassType)
	{
		super(callerClassType);
	}

	/**
	 * The byte[] parameter is named through Class.forName("[B"), which throws the checked
	 * ClassNotFoundException and forces the throws clause.
	 */
	public TElSFTPSimpleServerReadResultEvent(Callback callee) throws ClassNotFoundException
	{
		// resolve the callback in a temporary pointer and copy its method into this one
		new MethodPointer (callee, "tElSFTPSimpleServerReadResultEventCallback", new Class[] { EventSender.class, String.class, EventSender.class, long.class, Class.forName("[B"), int.class, int.class, int.class, TSBInteger.class, TSBString.class }).method.fpcDeepCopy (method);
	}

	/**
	 * The three ints follow pos in the order offset, shift, buffersize. Each primitive is boxed,
	 * and the order must match the Class array.
	 */
	public final void invoke (EventSender sender, String handle, EventSender Handle, long pos, byte[] buffer, int offset, int shift, int buffersize, TSBInteger code, TSBString handler)
	{
		invokeObjectFunc (new Object[] { sender, handle, Handle, Long.valueOf( pos ), buffer, Integer.valueOf( offset ), Integer.valueOf( shift ), Integer.valueOf( buffersize ), code, handler });
	}
}
