/*
 * Wraps a password-change request callback in a MethodPointer. invoke forwards the sender, a
 * String, a TSBString and a TSBBoolean as one array, in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSSHPasswordChangeRequestEvent extends MethodPointer {
	public TSSHPasswordChangeRequestEvent() {
		super();
	}

	public TSSHPasswordChangeRequestEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHPasswordChangeRequestEvent(final Callback callback) {
		// The Class array lists String.class for the second parameter and TSBString.class for the
		// third. Swapping them would no longer match the Callback method.
		new MethodPointer(callback, "tsshPasswordChangeRequestEventCallback", new Class[]{EventSender.class, String.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHPasswordChangeRequestEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final String s, final TSBString tsbString, final TSBBoolean tsbBoolean) {
		// The four arguments go into the array in the same order as the Class array above.
		invokeObjectFunc(new Object[]{sender, s, tsbString, tsbBoolean});
	}

	public interface Callback {
		void tsshPasswordChangeRequestEventCallback(final EventSender sender, final String s, final TSBString tsbString, final TSBBoolean tsbBoolean);
	}
}
