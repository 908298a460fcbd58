/*
 * Reports a parsed packet to a bound method. The callback receives a sender, a packet-type byte,
 * an entity array and a cancel holder. Construction binds the method, and invoke boxes the byte
 * and forwards all four arguments in one Object array.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBPGPPacketEvent extends VirtualClassMethodInvoker {

	public TSBPGPPacketEvent(MethodRecord aMethodToInvoke) {
		super(aMethodToInvoke);
	}

	public final void invoke(
		DestructibleObject Sender,
		byte PacketType,
		final TElPGPEntity[] Entity,
		TSBBoolean Cancel
	) {
		// The array order must line up with the Class list in the Callback constructor, including
		// the byte in the second slot.
		invokeObjectFunc(new Object[] {
			Sender,
			(byte) (PacketType & 0xFF),
			Entity,
			Cancel
		});
	}

	public TSBPGPPacketEvent(Object target, String aMethodName, Class[] aTypes) {
		super(target, aMethodName, aTypes);
	}

	public interface Callback {
		void tsbpgpPacketEventCallback(
			DestructibleObject Sender,
			byte PacketType,
			final TElPGPEntity[] Entity,
			TSBBoolean Cancel
		);
	}

	/**
	 * TElPGPEntity[].class is named directly here, so no Class.forName call or checked exception
	 * is needed.
	 */
	public TSBPGPPacketEvent(Callback source) {
		// bind the callback method and copy its record into this invoker
		new VirtualClassMethodInvoker(source, "tsbpgpPacketEventCallback", new Class[] { DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBPGPPacketEvent() {
		super();
	}

}
