/*
 * Adapts an event whose arguments are a sender, an encryption-type string and a string list of
 * hash algorithms to the inherited invoker. The target method is bound at construction: from a
 * record, from a name with parameter types, or from a Callback implementation. invoke then
 * forwards the three arguments as one Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

public final class TSBPGPArmoredEvent extends VirtualClassMethodInvoker {

	public TSBPGPArmoredEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		final String EncryptionTypes,
		TElStringList HashAlgorithms
	) {
		// Elements follow the order of the Class list bound in the Callback constructor. A change
		// in order or count would no longer line up with the bound method's parameters.
		invokeObjectFunc(new Object[] {
			Sender,
			EncryptionTypes,
			HashAlgorithms
		});
	}

	public TSBPGPArmoredEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpArmoredEventCallback(
			DestructibleObject Sender,
			final String EncryptionTypes,
			TElStringList HashAlgorithms
		);
	}

	/**
	 * The no-argument superclass constructor runs implicitly first. A temporary invoker is then
	 * built on source with these exact parameter types, and its record is copied into this
	 * instance's inherited method field.
	 */
	public TSBPGPArmoredEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpArmoredEventCallback", new Class[] { DestructibleObject.class, String.class, TElStringList.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPArmoredEvent() {
		super();
	}

}
