/*
 * Wraps a key-pair rekey handler for reflective calls. The Callback constructor binds it with
 * eight parameter types. invoke passes the sender, device ID, request ID, version and object ID,
 * then two TSBString objects for the public and private key IDs and a TSBInteger error code.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBKMIPBuiltInRekeyKeyPairEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRekeyKeyPairEvent() {
	}

	public TSBKMIPBuiltInRekeyKeyPairEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRekeyKeyPairEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * PublicKeyID and PrivateKeyID share the type TSBString, so swapping them in invoke or in
		 * the Class list would not be caught by type checks.
		 */
		void tsbkmipBuiltInRekeyKeyPairEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int Version, String ObjectID, TSBString PublicKeyID, TSBString PrivateKeyID, TSBInteger ErrorCode);
	}public TSBKMIPBuiltInRekeyKeyPairEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRekeyKeyPairEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, String.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int Version, String ObjectID, TSBString PublicKeyID, TSBString PrivateKeyID, TSBInteger ErrorCode) {
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, Version, ObjectID, PublicKeyID, PrivateKeyID, ErrorCode});
	}

}
