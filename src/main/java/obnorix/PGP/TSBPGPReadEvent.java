/*
 * Hands a batch of read buffers to a bound method. The arguments are a sender, a coder object, a
 * byte[][] of buffers, a buffer count, an int[] of sizes and a continue holder. The array types
 * are resolved at run time when binding, and invoke forwards all six values as an Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPReadEvent extends VirtualClassMethodInvoker {

	public TSBPGPReadEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		DestructibleObject Coder,
		final byte[][] Buffers,
		int BufferCount,
		final int[] Sizes,
		TSBBoolean Continue
	) {
		// BufferCount is boxed to Integer. Buffers and Sizes are passed as array references in the
		// positions the binding list expects.
		invokeObjectFunc(new Object[] {
			Sender,
			Coder,
			Buffers,
			BufferCount,
			Sizes,
			Continue
		});
	}

	public TSBPGPReadEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpReadEventCallback(
			DestructibleObject Sender,
			DestructibleObject Coder,
			final byte[][] Buffers,
			int BufferCount,
			final int[] Sizes,
			TSBBoolean Continue
		);
	}

	/**
	 * "[[B" resolves to byte[][].class and "[I" to int[].class. Either lookup can raise
	 * ClassNotFoundException, which this constructor declares.
	 */
	public TSBPGPReadEvent(Callback source) throws ClassNotFoundException {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpReadEventCallback", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPReadEvent() {
		super();
	}

}
