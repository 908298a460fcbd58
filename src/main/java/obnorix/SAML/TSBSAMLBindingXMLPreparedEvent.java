/*
 * Typed event delegate passing a request flag, a destination string and a TSBString data holder to
 * a bound handler. The session thread's doSrvBindingXMLPrepared relays the owner's handler through
 * this type.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBString;

/**
 * Fires before the SAML messages are serialized and encoded in an appropriate binding.
 *
 */
public final class TSBSAMLBindingXMLPreparedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLBindingXMLPreparedEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, boolean Request, String Destination, TSBString Data) {
		// The boolean Request is autoboxed; Destination and Data are passed as given.
		this.invokeObjectFunc(new Object[]{Sender, Request, Destination, Data});
	}

	public TSBSAMLBindingXMLPreparedEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBindingXMLPreparedEvent(Callback callback) {
		// The parameter types boolean, String and TSBString must match the Callback signature
		// exactly for the reflective lookup to find it.
		new VirtualClassMethodInvoker(callback, "tsbsamlBindingXMLPreparedEventCallback", new Class[]{DestructibleObject.class,boolean.class,String.class,TSBString.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBindingXMLPreparedEvent() {

	}

	public interface Callback {
		void tsbsamlBindingXMLPreparedEventCallback(DestructibleObject Sender, boolean Request, String Destination, TSBString Data);
	}
}
