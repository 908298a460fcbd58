/*
 * Typed event delegate passing a request flag and a TSBString data holder to a bound handler. It
 * has no destination argument, and the session thread's doSrvBindingXMLReceived relays the owner's
 * handler through it.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

/**
 * Fires when the binding has decoded a certain XML document successfully.
 *
 */
public final class TSBSAMLBindingXMLReceivedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLBindingXMLReceivedEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, boolean Request, TSBString Data) {
		// Request is autoboxed into the argument array with the sender and the data holder.
		this.invokeObjectFunc(new Object[]{Sender, Request, Data});
	}

	public TSBSAMLBindingXMLReceivedEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBindingXMLReceivedEvent(Callback callback) {
		// Finds the Callback method by name and the three parameter types, then copies its record
		// into this delegate's method field.
		new VirtualClassMethodInvoker(callback, "tsbsamlBindingXMLReceivedEventCallback", new Class[]{DestructibleObject.class,boolean.class,TSBString.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBindingXMLReceivedEvent() {

	}

	public interface Callback {
		void tsbsamlBindingXMLReceivedEventCallback(DestructibleObject Sender, boolean Request, TSBString Data);
	}
}
