/*
 * Sends a request to treat a resource path as a calendar for a principal to a handler. invoke
 * forwards the sender, the path, the principal and a TSBBoolean flag.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVSetAsCalendarEvent extends MethodPointer {
	public TSBWebDAVSetAsCalendarEvent() {
		super();
	}

	public TSBWebDAVSetAsCalendarEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVSetAsCalendarEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVSetAsCalendarEvent(Callback callback) {
		// The parameter list is the same as the address-book event's, so the name string alone
		// decides which handler method gets bound.
		new MethodPointer(callback, "tsbWebDAVSetAsCalendarEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipal.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The arguments reach invokeObjectFunc in the same order as the Class array in the Callback
	 * constructor.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBBoolean Flag) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, Principal, Flag});
	}

	public interface Callback {
		public void tsbWebDAVSetAsCalendarEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBBoolean Flag);
	}
}
