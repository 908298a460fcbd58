/*
 * Relays the start of a file extraction: sender, input file name and modification time. It has the
 * same shape as the finish event but binds a different callback name. invoke passes the arguments
 * as one Object array to the inherited invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public final class TSBPGPFileExtractionStartEvent extends VirtualClassMethodInvoker {

	public TSBPGPFileExtractionStartEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String InputFileName,
		Date MTime
	) {
		// The three arguments go in the order the Callback constructor's Class list declares them.
		invokeObjectFunc(new Object[] {
			Sender,
			InputFileName,
			MTime
		});
	}

	public TSBPGPFileExtractionStartEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpFileExtractionStartEventCallback(
			DestructibleObject Sender,
			final String InputFileName,
			Date MTime
		);
	}

	/**
	 * The lookup is by name and three exact types, so a change to the Callback method's parameters
	 * must be mirrored here and in invoke.
	 */
	public TSBPGPFileExtractionStartEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpFileExtractionStartEventCallback", new Class[] { DestructibleObject.class, String.class, Date.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPFileExtractionStartEvent() {
		super();
	}

}
