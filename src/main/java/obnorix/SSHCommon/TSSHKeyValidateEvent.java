/*
 * Wraps a key validation callback that takes the sender, a TElSSHKey and a TSBBoolean in a
 * MethodPointer. invoke forwards all three, in that order, to invokeObjectFunc.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSSHKeyValidateEvent extends MethodPointer {
	public TSSHKeyValidateEvent() {
		super();
	}

	public TSSHKeyValidateEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHKeyValidateEvent(final Callback callback) {
		// The three Class entries must follow the Callback parameter order: sender, key, then
		// result.
		new MethodPointer(callback, "tsshKeyValidateEventCallback", new Class[]{EventSender.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHKeyValidateEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElSSHKey key, final TSBBoolean result) {
		invokeObjectFunc(new Object[]{sender, key, result});
	}

	public interface Callback {
		void tsshKeyValidateEventCallback(final EventSender sender, final TElSSHKey key, final TSBBoolean result);
	}
}
