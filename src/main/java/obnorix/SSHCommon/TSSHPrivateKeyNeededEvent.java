/*
 * Wraps a private-key-needed callback that takes the sender, a TElSSHKey and a TSBBoolean in a
 * MethodPointer. invoke forwards all three.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSSHPrivateKeyNeededEvent extends MethodPointer {
	public TSSHPrivateKeyNeededEvent() {
		super();
	}

	public TSSHPrivateKeyNeededEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHPrivateKeyNeededEvent(final Callback callback) {
		// Binds tsshPrivateKeyNeededEventCallback by name and by three parameter types on a
		// temporary pointer. It then calls fpcDeepCopy on that pointer's method with this object's
		// method.
		new MethodPointer(callback, "tsshPrivateKeyNeededEventCallback", new Class[]{EventSender.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHPrivateKeyNeededEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElSSHKey key, final TSBBoolean result) {
		// The array order is sender, key, result, which matches the Class array above.
		invokeObjectFunc(new Object[]{sender, key, result});
	}

	public interface Callback {
		void tsshPrivateKeyNeededEventCallback(final EventSender sender, final TElSSHKey key, final TSBBoolean result);
	}
}
