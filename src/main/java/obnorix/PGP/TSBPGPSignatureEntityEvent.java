/*
 * Delivers a signature entity to a bound method with its sender. invoke wraps the two arguments in
 * an Object array for the inherited invokeObjectFunc, after one of the constructors has bound the
 * target.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPSignatureEntityEvent extends VirtualClassMethodInvoker {

	public TSBPGPSignatureEntityEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TElPGPSignatureEntity Entity
	) {
		// The two-element array must keep sender first and entity second, matching the binding
		// list.
		invokeObjectFunc(new Object[] {
			Sender,
			Entity
		});
	}

	public TSBPGPSignatureEntityEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpSignatureEntityEventCallback(
			DestructibleObject Sender,
			TElPGPSignatureEntity Entity
		);
	}

	/**
	 * The implicit super() runs first. A temporary invoker is then resolved on source with these
	 * two types, and its record is copied into this instance.
	 */
	public TSBPGPSignatureEntityEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpSignatureEntityEventCallback", new Class[] { DestructibleObject.class, TElPGPSignatureEntity.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPSignatureEntityEvent() {
		super();
	}

}
