/*
 * Wraps a callback that receives the sender and a TElStringList named serverProps in a
 * MethodPointer. invoke forwards both to invokeObjectFunc.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElStringList;

public final class TSSHKexInitReceivedEvent extends MethodPointer {
	public TSSHKexInitReceivedEvent() {
		super();
	}

	public TSSHKexInitReceivedEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHKexInitReceivedEvent(final Callback callback) {
		// Binds tsshKexInitReceivedEventCallback by name and by its two parameter types on a
		// temporary pointer. It then calls fpcDeepCopy on that pointer's method with this object's
		// method.
		new MethodPointer(callback, "tsshKexInitReceivedEventCallback", new Class[]{EventSender.class, TElStringList.class}).method.fpcDeepCopy(method);
	}
	public TSSHKexInitReceivedEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElStringList serverProps) {
		// The list is passed as the same reference, not as a new list.
		invokeObjectFunc(new Object[]{sender, serverProps});
	}

	public interface Callback {
		void tsshKexInitReceivedEventCallback(final EventSender sender, final TElStringList serverProps);
	}
}
