/*
 * Routes a read-owner request for one resource to a handler. The handler can be bound by object
 * and method name, by descriptor, or through Callback. invoke passes the sender, the resource path
 * and a TElWebDAVPrincipalParam object.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBWebDAVReadOwnerEvent extends MethodPointer {
	public TSBWebDAVReadOwnerEvent() {
		super();
	}

	public TSBWebDAVReadOwnerEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVReadOwnerEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVReadOwnerEvent(Callback callback) {
		// This lookup uses the exact Callback method name and the types EventSender, String and
		// TElWebDAVPrincipalParam, in that order.
		new MethodPointer(callback, "tsbWebDAVReadOwnerEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipalParam.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The same parameter object the caller passes is the one the handler receives.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipalParam OwnerPrincipalParam) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, OwnerPrincipalParam});
	}

	public interface Callback {
		public void tsbWebDAVReadOwnerEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipalParam OwnerPrincipalParam);
	}
}
