/*
 * Turns a before-sign notification into a reflective call. The arguments are a sender, the
 * signature about to be made and a key storage. Whichever constructor is used fixes the bound
 * method, and invoke hands the three arguments over as an Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPBeforeSignEvent extends VirtualClassMethodInvoker {

	public TSBPGPBeforeSignEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TElPGPSignature Signature,
		DestructibleObject KeyStorage
	) {
		// The Object array order is the same as the Class array in the Callback constructor:
		// sender, signature, key storage.
		invokeObjectFunc(new Object[] {
			Sender,
			Signature,
			KeyStorage
		});
	}

	public TSBPGPBeforeSignEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpBeforeSignEventCallback(
			DestructibleObject Sender,
			TElPGPSignature Signature,
			DestructibleObject KeyStorage
		);
	}

	/**
	 * The superclass no-argument constructor has already run. The temporary invoker's lookup uses
	 * the name and these three types, so the Callback method's parameter list must stay identical.
	 */
	public TSBPGPBeforeSignEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpBeforeSignEventCallback", new Class[] { DestructibleObject.class, TElPGPSignature.class, DestructibleObject.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPBeforeSignEvent() {
		super();
	}

}
