/*
 * Asks a handler to mark or unmark a resource path as an address book for a principal. invoke
 * passes the sender, the path, the principal and a TSBBoolean flag.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVSetAsAddressBookEvent extends MethodPointer {
	public TSBWebDAVSetAsAddressBookEvent() {
		super();
	}

	public TSBWebDAVSetAsAddressBookEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVSetAsAddressBookEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVSetAsAddressBookEvent(Callback callback) {
		// The target is found by the name tsbWebDAVSetAsAddressBookEventCallback together with
		// these four types. The calendar event uses the same types, so only this string separates
		// the two bindings.
		new MethodPointer(callback, "tsbWebDAVSetAsAddressBookEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipal.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The Flag holder is the caller's own object, and the handler receives it unchanged.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBBoolean Flag) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, Principal, Flag});
	}

	public interface Callback {
		public void tsbWebDAVSetAsAddressBookEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBBoolean Flag);
	}
}
