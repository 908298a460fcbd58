/*
 * Lets the server hand a property write to a handler. invoke passes the sender plus four strings
 * (resource path, property name, type and value) and a TSBBoolean holder for the result.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVPropertyWriteValueEvent extends MethodPointer {
	public TSBWebDAVPropertyWriteValueEvent() {
		super();
	}

	public TSBWebDAVPropertyWriteValueEvent(Object aDataObject, String aNameOfMethod, Class[] aMethodParameterTypes) {
		super(aDataObject, aNameOfMethod, aMethodParameterTypes);
	}

	public TSBWebDAVPropertyWriteValueEvent(ClassTypeDescriptor methodDescriptor) {
		super(methodDescriptor);
	}

	public TSBWebDAVPropertyWriteValueEvent(Callback callback) {
		// The six types must match the Callback method's parameters in count and order. The target
		// is found by the name string together with this array, so renaming either side alone
		// breaks the binding.
		new MethodPointer(callback, "tsbWebDAVPropertyWriteValueEventCallback", new Class[] {EventSender.class, String.class, String.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * The holder passed as SuccessFactor reaches the handler as the same object, so anything the
	 * handler stores in it is visible to the caller after invoke returns.
	 */
	final public void invoke(EventSender Sender, String ResourcePath, String PropertyName, String PropertyType, String PropertyValue, TSBBoolean SuccessFactor) {
			invokeObjectFunc(new Object[]{Sender, ResourcePath, PropertyName, PropertyType, PropertyValue, SuccessFactor});
	}

	public interface Callback {
		public void tsbWebDAVPropertyWriteValueEventCallback(EventSender Sender, String ResourcePath, String PropertyName, String PropertyType, String PropertyValue, TSBBoolean SuccessFactor);
	}
}
