/*
 * Asks a bound method for an output file name. The arguments are the sender, the input file name,
 * its modification time and a TSBString holder for the answer. Construction selects the method,
 * and invoke packs the four values into one Object array for the inherited invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.TSBString;

public final class TSBPGPRequestOutputFileEvent extends VirtualClassMethodInvoker {

	public TSBPGPRequestOutputFileEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String InputFileName,
		Date MTime,
		TSBString OutputFileName
	) {
		// The input name is a plain String, while the output name is a TSBString holder. The slot
		// order must match the Class array bound in the Callback constructor.
		invokeObjectFunc(new Object[] {
			Sender,
			InputFileName,
			MTime,
			OutputFileName
		});
	}

	public TSBPGPRequestOutputFileEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpRequestOutputFileEventCallback(
			DestructibleObject Sender,
			final String InputFileName,
			Date MTime,
			TSBString OutputFileName
		);
	}

	/**
	 * The lookup needs exactly DestructibleObject, String, Date and TSBString, in the order of the
	 * Callback method's parameters.
	 */
	public TSBPGPRequestOutputFileEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpRequestOutputFileEventCallback", new Class[] { DestructibleObject.class, String.class, Date.class, TSBString.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPRequestOutputFileEvent() {
		super();
	}

}
