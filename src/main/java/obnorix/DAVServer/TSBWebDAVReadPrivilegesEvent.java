/*
 * Lets a handler report a principal's privileges on a resource path. invoke forwards the sender,
 * the path, the principal and a TSBInteger holder, and the caller reads that holder back
 * afterwards.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVReadPrivilegesEvent extends MethodPointer {
	public TSBWebDAVReadPrivilegesEvent() {
		super();
	}

	public TSBWebDAVReadPrivilegesEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVReadPrivilegesEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVReadPrivilegesEvent(Callback callback) {
		// The four types must line up with both the invoke arguments and the Callback parameters.
		// A mismatch in any one of the three makes the by-name binding fail.
		new MethodPointer(callback, "tsbWebDAVReadPrivilegesEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipal.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	/**
	 * Privileges is passed as a holder rather than a plain int, so a value the handler stores is
	 * visible to the code that fired the event.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger Privileges) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, Principal, Privileges});
	}

	public interface Callback {
		public void tsbWebDAVReadPrivilegesEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger Privileges);
	}
}
