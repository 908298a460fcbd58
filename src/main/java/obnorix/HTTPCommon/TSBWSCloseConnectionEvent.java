/*
 * Event pointer for handlers told that a connection closed, with a graceful flag and an error
 * code; it can be built from a target and name, a class descriptor, or a Callback.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBWSCloseConnectionEvent extends MethodPointer
{
    public TSBWSCloseConnectionEvent()
	{
		super();
	}

    public TSBWSCloseConnectionEvent(Object a, String s, Class[] p)
	{
		super(a, s, p);
	}
	
	public TSBWSCloseConnectionEvent(ClassTypeDescriptor cl)
	{
		super(cl);
	}
	
	public interface Callback
	{
		public void tsbwsCloseConnectionEventCallback(EventSender Sender, boolean Graceful, int ErrorCode);
	}	

	public TSBWSCloseConnectionEvent(Callback ob)
	{
		new MethodPointer(ob, "tsbwsCloseConnectionEventCallback", new Class[] {EventSender.class, boolean.class, int.class}).method
				.fpcDeepCopy(method);
	}	
	
	public final void invoke(EventSender Sender, boolean Graceful, int ErrorCode)
	{
	    // Graceful and ErrorCode are boxed to Boolean and Integer to fit the Object array.
	    invokeObjectFunc(new Object[]{Sender, Graceful, ErrorCode});
	}

}
