package obnorix.PDF;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * A byte condition of the PDF reader (SBPDFCore.cndSps, cndNsps, fltHex, ...): takes one byte
 * and tells whether reading or skipping goes on.
 */
public final class fcnd extends VirtualClassMethodInvoker {

	public fcnd(MethodRecord m) {
		super(m);
	}

	public fcnd(Object objClass, String methodName, Class[] types) {
		super(objClass, methodName, types);
	}

	public fcnd() {
	}

	public final boolean invoke(byte vl) {
		return (Boolean)invokeObjectFunc(new Object[] {vl});
	}
} // fcnd
