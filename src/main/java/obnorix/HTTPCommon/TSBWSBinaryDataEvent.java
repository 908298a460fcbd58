/*
 * Event pointer for handlers that receive a sender, a block of binary data and a flag saying
 * whether it is the final part.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBWSBinaryDataEvent extends MethodPointer
{
    public TSBWSBinaryDataEvent()
	{
		super();
	}

    public TSBWSBinaryDataEvent(Object a, String s, Class[] p)
	{
		super(a, s, p);
	}
	
	public TSBWSBinaryDataEvent(ClassTypeDescriptor cl)
	{
		super(cl);
	}
	
	public interface Callback
	{
		public void tsbwsBinaryDataEventCallback(EventSender Sender, byte[] Data, boolean IsFinal);
	}	

	public TSBWSBinaryDataEvent(Callback ob) throws ClassNotFoundException
	{
		// "[B" is the JVM class name of byte[], and Class.forName can throw
		// ClassNotFoundException, which is why this constructor declares it.
		new MethodPointer(ob, "tsbwsBinaryDataEventCallback", new Class[] {EventSender.class, Class.forName("[B"), boolean.class}).method
				.fpcDeepCopy(method);
	}	
	
	public final void invoke(EventSender Sender, byte[] Data, boolean IsFinal)
	{
	    invokeObjectFunc(new Object[]{Sender, Data, IsFinal});
	}

}
