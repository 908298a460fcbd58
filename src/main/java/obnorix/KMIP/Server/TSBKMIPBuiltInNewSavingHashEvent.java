/*
 * Reflective event wrapper whose handler takes a byte array and a TElHashFunction. The Callback
 * constructor records the method name and the two parameter types, and invoke forwards both values
 * as one argument array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElHashFunction;

public final class TSBKMIPBuiltInNewSavingHashEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInNewSavingHashEvent() {
	}

	public TSBKMIPBuiltInNewSavingHashEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInNewSavingHashEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * The byte[] parameter is declared to the binder as Class.forName("[B"), the JVM name for
		 * byte arrays, so binding can throw ClassNotFoundException.
		 */
		void tsbkmipBuiltInNewSavingHashEventCallback(byte[] Value, TElHashFunction HashFunction);
	}public TSBKMIPBuiltInNewSavingHashEvent(Callback  Method)
		throws ClassNotFoundException {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInNewSavingHashEventCallback", new Class<?>[] {Class.forName("[B"), TElHashFunction.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(byte[] Value, TElHashFunction HashFunction) {
		invokeObjectFunc(new Object[] {Value, HashFunction});
	}

}
