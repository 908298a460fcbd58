/*
 * Wraps an input callback that takes a buffer holder, a size and a TSBBoolean and returns an int,
 * so it can be stored and called like any other invoker.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBInputFunc extends VirtualClassMethodInvoker {
	public final int invoke (byte[][] buf, int size, TSBBoolean again)
	{
		return ((Integer)invokeObjectFunc(new Object[] {buf, size, again})).intValue();
	}

	public static interface Callback
	{
		int tsbInputFuncCallback (byte[][] buf, int size, TSBBoolean again);
	}

	public TSBInputFunc(MethodRecord m) {
		super(m);
	}

	public TSBInputFunc(Object inst, String name, Class[] args) {
		super(inst, name, args);
	}

	public TSBInputFunc() {
		super();
	}

	/**
	 * Looks up the callback's tsbInputFuncCallback by name and parameter types, "[[B" being the
	 * JVM name of byte[][], and copies the bound method into this invoker.
	 */
	public TSBInputFunc(Callback callback) throws ClassNotFoundException {
		new VirtualClassMethodInvoker(callback, "tsbInputFuncCallback", new Class[] {Class.forName("[[B"), Integer.TYPE, TSBBoolean.class}).method
				.fpcDeepCopy(method);
	}
}
