/*
 * Holds a bound handler that takes an event sender and an XML signer. The handler is set by target
 * object, method name and parameter types, by a type descriptor, or through Callback. invoke then
 * packs its two arguments into an array and passes it to invokeObjectFunc.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public final class TSBXMLSOAPPrepareSignatureEvent extends MethodPointer {

	public TSBXMLSOAPPrepareSignatureEvent() {
	}

	public TSBXMLSOAPPrepareSignatureEvent(Object target, String method, Class[] paramTypes) {
		super(target, method, paramTypes);
	}

	public TSBXMLSOAPPrepareSignatureEvent(ClassTypeDescriptor methodType) {
		super(methodType);
	}

	/**
	 * The name string must match the Callback method exactly, since that name and the two
	 * parameter types identify the method bound.
	 */
	public TSBXMLSOAPPrepareSignatureEvent(Callback callback) {
		// bind the callback in a temporary pointer and copy its method into this one
		new MethodPointer(callback,
				"tsbxmlsoapPrepareSignatureEventCallback",
				new Class[] {
						EventSender.class, TElXMLSigner.class
				}).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender Sender,
		TElXMLSigner Signer) {
		// Arguments go in the order of the bound parameter types: sender first, then signer.
		invokeObjectFunc(new Object[] {
				Sender, Signer
		});
	}

	public static interface Callback {

		public void tsbxmlsoapPrepareSignatureEventCallback(EventSender Sender,
			TElXMLSigner Signer);
	}

}
