/*
 * Typed event delegate that hands a TElXMLSOAPMessage and its sender to a bound handler method. It
 * can be bound from a MethodRecord, a named instance method, or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.SOAP.TElXMLSOAPMessage;

/**
 * Fires before the SOAP envelope is generated.
 *
 */
public final class TSBSAMLBeforeSOAPEnvelope extends VirtualClassMethodInvoker {
	public TSBSAMLBeforeSOAPEnvelope(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, TElXMLSOAPMessage Message) {
		// The message object goes to the handler as the caller passed it.
		this.invokeObjectFunc(new Object[]{Sender, Message});
	}

	public TSBSAMLBeforeSOAPEnvelope(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBeforeSOAPEnvelope(Callback callback) {
		// Looks up the Callback method by name with the sender and TElXMLSOAPMessage parameter
		// types, then deep-copies the record into method.
		new VirtualClassMethodInvoker(callback, "tsbsamlBeforeSOAPEnvelopeCallback", new Class[]{DestructibleObject.class,TElXMLSOAPMessage.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBeforeSOAPEnvelope() {

	}

	public interface Callback {
		void tsbsamlBeforeSOAPEnvelopeCallback(DestructibleObject Sender, TElXMLSOAPMessage Message);
	}
}
