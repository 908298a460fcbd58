/*
 * Notifies a bound method after a packet has been processed. The arguments are the sender, the
 * processed entity and a TSBBoolean cancel holder. The constructors bind the method, and invoke
 * packs the three arguments into an Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPPacketProcessedEvent extends VirtualClassMethodInvoker {

	public TSBPGPPacketProcessedEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		TElPGPEntity Entity,
		TSBBoolean Cancel
	) {
		// This takes a single TElPGPEntity, not an array as in the packet event. The types bound
		// in the Callback constructor reflect that.
		invokeObjectFunc(new Object[] {
			Sender,
			Entity,
			Cancel
		});
	}

	public TSBPGPPacketProcessedEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpPacketProcessedEventCallback(
			DestructibleObject Sender,
			TElPGPEntity Entity,
			TSBBoolean Cancel
		);
	}

	/**
	 * The implicit super() runs first. The temporary invoker is then resolved by name and these
	 * three types, and its record is copied into this one.
	 */
	public TSBPGPPacketProcessedEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpPacketProcessedEventCallback", new Class[] { DestructibleObject.class, TElPGPEntity.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPPacketProcessedEvent() {
		super();
	}

}
