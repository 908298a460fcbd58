/*
 * Typed write event: invoke forwards Sender, a byte buffer, a count and an offset to the bound
 * method.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBArcWriteEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbArcWriteEventCallback(DestructibleObject Sender,  byte[] ABuffer, int ACount, int AOffset);
	}

	/**
	 * The array follows Callback's order, so ACount comes before AOffset; both ints are boxed, and
	 * nothing is returned.
	 */
	public final void invoke(DestructibleObject Sender, byte[] ABuffer, int ACount, int AOffset) {
		invokeObjectFunc(new Object[]{Sender,ABuffer,ACount,AOffset});
	}

	public TSBArcWriteEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBArcWriteEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * "[B" names byte[]; Class.forName here is what can throw ClassNotFoundException.
	 */
	public TSBArcWriteEvent(Callback cb) throws  java.lang.ClassNotFoundException
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbArcWriteEventCallback",new Class[]{DestructibleObject.class,java.lang.Class.forName("[B"),int.class,int.class}).method.fpcDeepCopy(method);
	}

	public TSBArcWriteEvent()
 {
		super();
	}
}
