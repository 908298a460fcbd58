/*
 * Typed read event: invoke forwards Sender, ADestination, ADataOffset, ACount and AEof to
 * whichever method is bound.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBArcReadEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbArcReadEventCallback(DestructibleObject Sender,  byte[][] ADestination, int ADataOffset, int[] ACount, boolean[] AEof);
	}

	/**
	 * Arguments go into the Object array in Callback's parameter order, with ADataOffset boxed.
	 * Because ADestination, ACount and AEof are arrays, values a handler stores in their slots are
	 * visible to the caller after invoke returns.
	 */
	public final void invoke(DestructibleObject Sender, byte[][] ADestination, int ADataOffset, int[] ACount, boolean[] AEof) {
		invokeObjectFunc(new Object[]{Sender,ADestination,ADataOffset,ACount,AEof});
	}

	public TSBArcReadEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBArcReadEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * Class.forName with JVM array names gives byte[][], int[] and boolean[] to match Callback.
	 * Those calls are why this constructor declares ClassNotFoundException.
	 */
	public TSBArcReadEvent(Callback cb) throws  java.lang.ClassNotFoundException
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbArcReadEventCallback",new Class[]{DestructibleObject.class,java.lang.Class.forName("[[B"),int.class,java.lang.Class.forName("[I"),java.lang.Class.forName("[Z")}).method.fpcDeepCopy(method);
	}

	public TSBArcReadEvent()
 {
		super();
	}
}
