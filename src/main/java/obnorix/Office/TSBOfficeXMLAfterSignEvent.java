/*
 * Event wrapper for a handler that gets a sender and a TElXMLSigner and returns nothing. The
 * target is set from a holder with a method name and parameter types, from a Callback, or from a
 * MethodRecord, and invoke forwards sender and signer through invokeObjectFunc.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXMLSigner;

public final class TSBOfficeXMLAfterSignEvent extends VirtualClassMethodInvoker {

	public interface Callback {
		public void tsbOfficeXMLAfterSignEventCallback(DestructibleObject sender, TElXMLSigner signer);
	}

	public TSBOfficeXMLAfterSignEvent(Object holder , String methodName , Class [] methodArgsTypes) {
		super(holder, methodName, methodArgsTypes);
	}

	/**
	 * The Callback's method name and parameter types are spelled out here, so any change to that
	 * method must be repeated in these literals.
	 */
	public TSBOfficeXMLAfterSignEvent(Callback callback) {
		// bind a temporary invoker to the callback and take over its method record
		new VirtualClassMethodInvoker(callback, "tsbOfficeXMLAfterSignEventCallback", new Class[] {DestructibleObject.class, TElXMLSigner.class}).method
				.fpcDeepCopy(method);
	}

	public TSBOfficeXMLAfterSignEvent(MethodRecord method) {
		super(method);
	}

	public TSBOfficeXMLAfterSignEvent() {
	}

	public final void invoke(DestructibleObject sender, TElXMLSigner signer) {
		invokeObjectFunc(new Object[] {sender, signer});
	}

}
