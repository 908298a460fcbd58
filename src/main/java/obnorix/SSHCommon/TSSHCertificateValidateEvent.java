/*
 * Wraps a certificate validation callback in a MethodPointer. The Callback constructor binds the
 * callback's method by name and by parameter types. invoke packs the sender, the certificate
 * storage, the OCSP response storage and the TSBBoolean into an Object array, in that order, and
 * passes it to invokeObjectFunc. The other constructors hand their arguments straight to
 * MethodPointer.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TSBBoolean;

public final class TSSHCertificateValidateEvent extends MethodPointer {
	public TSSHCertificateValidateEvent() {
		super();
	}

	public TSSHCertificateValidateEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHCertificateValidateEvent(final Callback callback) {
		// The name string and the four Class entries must match
		// tsshCertificateValidateEventCallback exactly. This constructor first runs the implicit
		// no-argument super call, then calls fpcDeepCopy on the temporary pointer's method with
		// this object's method.
		new MethodPointer(callback, "tsshCertificateValidateEventCallback", new Class[]{EventSender.class, TElCustomCertStorage.class, TElOCSPResponseStorage.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHCertificateValidateEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElCustomCertStorage storage, final TElOCSPResponseStorage responseStorage, final TSBBoolean result) {
		invokeObjectFunc(new Object[]{sender, storage, responseStorage, result});
	}

	public interface Callback {
		void tsshCertificateValidateEventCallback(final EventSender sender, final TElCustomCertStorage storage, final TElOCSPResponseStorage responseStorage, final TSBBoolean result);
	}
}
