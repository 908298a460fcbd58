/*
 * Typed event delegate carrying a binding and its TSBSAMLBindingMode to a bound handler. The
 * session thread's doSrvBeforeBindingUse relays it after installing keys, so the handler receives
 * an already configured binding.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

/**
 * Fires before the use of some binding to process an incoming or outgoing message.
 *
 */
public final class TSBSAMLBeforeBindingUseEvent extends VirtualClassMethodInvoker {
	public TSBSAMLBeforeBindingUseEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, TElSAMLBinding Binding, TSBSAMLBindingMode Mode) {
		// The arguments are passed in declaration order as an Object array, matching the parameter
		// types used when binding.
		this.invokeObjectFunc(new Object[]{Sender, Binding, Mode});
	}

	public TSBSAMLBeforeBindingUseEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBeforeBindingUseEvent(Callback callback) {
		// Binds the Callback method by its exact name and parameter types, then copies the found
		// record into this delegate's method field.
		new VirtualClassMethodInvoker(callback, "tsbsamlBeforeBindingUseEventCallback", new Class[]{DestructibleObject.class,TElSAMLBinding.class,TSBSAMLBindingMode.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBeforeBindingUseEvent() {

	}

	public interface Callback {
		void tsbsamlBeforeBindingUseEventCallback(DestructibleObject Sender, TElSAMLBinding Binding, TSBSAMLBindingMode Mode);
	}
}
