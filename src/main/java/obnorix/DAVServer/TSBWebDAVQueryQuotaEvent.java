/*
 * Connects a quota query to a handler. invoke gives it the sender and two TSBLong holders, one for
 * bytes used and one for bytes available, and the caller reads them back afterwards.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBLong;

public final class TSBWebDAVQueryQuotaEvent extends MethodPointer {
	public TSBWebDAVQueryQuotaEvent() {
		super();
	}

	public TSBWebDAVQueryQuotaEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVQueryQuotaEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVQueryQuotaEvent(Callback callback) {
		// The target is located by the string tsbWebDAVQueryQuotaEventCallback and these three
		// types, so the string must stay equal to the Callback method name.
		new MethodPointer(callback, "tsbWebDAVQueryQuotaEventCallback", new Class[] {EventSender.class, TSBLong.class, TSBLong.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The arguments are boxed in the same order as the Class array above. Swapping BytesUsed and
	 * BytesAvailable here would silently swap them for the handler.
	 */
	final public void invoke(EventSender Sender, TSBLong BytesUsed, TSBLong BytesAvailable) {
			invokeObjectFunc(new Object[]{Sender, BytesUsed, BytesAvailable});
	}

	public interface Callback {
		public void tsbWebDAVQueryQuotaEventCallback(EventSender Sender, TSBLong BytesUsed, TSBLong BytesAvailable);
	}
}
