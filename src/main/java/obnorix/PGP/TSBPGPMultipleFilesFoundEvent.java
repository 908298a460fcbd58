/*
 * Reports that several files were found for an output directory. The arguments are the sender, the
 * directory string and a TSBBoolean cancel holder. The method is bound at construction, and invoke
 * hands the three values to the inherited invokeObjectFunc.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPMultipleFilesFoundEvent extends VirtualClassMethodInvoker {

	public TSBPGPMultipleFilesFoundEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String OutputDir,
		TSBBoolean Cancel
	) {
		// The order sender, directory, cancel must match the Class array given when binding.
		invokeObjectFunc(new Object[] {
			Sender,
			OutputDir,
			Cancel
		});
	}

	public TSBPGPMultipleFilesFoundEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpMultipleFilesFoundEventCallback(
			DestructibleObject Sender,
			final String OutputDir,
			TSBBoolean Cancel
		);
	}

	/**
	 * This builds a throwaway invoker on source with these three types and copies its method
	 * record into this instance.
	 */
	public TSBPGPMultipleFilesFoundEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpMultipleFilesFoundEventCallback", new Class[] { DestructibleObject.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPMultipleFilesFoundEvent() {
		super();
	}

}
