/*
 * Forwards an ACL change on a resource to a handler. invoke passes the sender, the path, the
 * principal, the list of entries, a TElWebDAVACLErrorParam and a TSBInteger holder.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;

public final class TSBWebDAVSetACLEvent extends MethodPointer {
	public TSBWebDAVSetACLEvent() {
		super();
	}

	public TSBWebDAVSetACLEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVSetACLEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVSetACLEvent(Callback callback) {
		// The ArrayList type here is obnorix.Base.ArrayList, not the JDK one. A handler declared
		// with java.util.ArrayList would not match this signature.
		new MethodPointer(callback, "tsbWebDAVSetACLEventCallback", new Class[] {EventSender.class, String.class, TElWebDAVPrincipal.class, ArrayList.class, TElWebDAVACLErrorParam.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The six arguments are packed in the order of the Class array. The handler receives the error
	 * parameter object and the RetErrorParam holder themselves.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, ArrayList Entries, TElWebDAVACLErrorParam AErrorParam, TSBInteger RetErrorParam) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, Principal, Entries, AErrorParam, RetErrorParam});
	}

	public interface Callback {
		public void tsbWebDAVSetACLEventCallback(EventSender Sender, String ResourcePath, TElWebDAVPrincipal Principal, ArrayList Entries, TElWebDAVACLErrorParam AErrorParam, TSBInteger RetErrorParam);
	}
}
