/*
 * Relays the end of a file extraction: sender, input file name and modification time. The method
 * is bound at construction, and invoke forwards the three values as an Object array to the
 * inherited invokeObjectFunc.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public final class TSBPGPFileExtractionFinishEvent extends VirtualClassMethodInvoker {

	public TSBPGPFileExtractionFinishEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String InputFileName,
		Date MTime
	) {
		// The slot order sender, name, time must match the Class list in the Callback constructor.
		invokeObjectFunc(new Object[] {
			Sender,
			InputFileName,
			MTime
		});
	}

	public TSBPGPFileExtractionFinishEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpFileExtractionFinishEventCallback(
			DestructibleObject Sender,
			final String InputFileName,
			Date MTime
		);
	}

	/**
	 * The implicit super() runs before this. The temporary invoker looks up the callback by its
	 * name and exactly DestructibleObject, String and Date, and its record then replaces this
	 * instance's method data.
	 */
	public TSBPGPFileExtractionFinishEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpFileExtractionFinishEventCallback", new Class[] { DestructibleObject.class, String.class, Date.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPFileExtractionFinishEvent() {
		super();
	}

}
