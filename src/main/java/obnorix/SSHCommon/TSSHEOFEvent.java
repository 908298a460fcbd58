/*
 * Wraps an end-of-file callback that takes the sender and a TSBBoolean in a MethodPointer. invoke
 * forwards both in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSSHEOFEvent extends MethodPointer {
	public TSSHEOFEvent() {
		super();
	}

	public TSSHEOFEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHEOFEvent(final Callback callback) {
		// The name here is spelled tssheofEventCallback, all lower case after tssh. It must match
		// the Callback method letter for letter.
		new MethodPointer(callback, "tssheofEventCallback", new Class[]{EventSender.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHEOFEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TSBBoolean result) {
		invokeObjectFunc(new Object[]{sender, result});
	}

	public interface Callback {
		void tssheofEventCallback(final EventSender sender, final TSBBoolean result);
	}
}
