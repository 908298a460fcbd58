/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * property name and namespace URI, a TSBString value, an XML storage element, a second EventSender
 * and a TSBBoolean. invoke forwards all eight in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyReadExValueEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVPropertyReadExValueEventCallback(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement storageElement, EventSender sender2, TSBBoolean success);
	}

	public TSBWebDAVPropertyReadExValueEvent() {
		super();
	}

	public TSBWebDAVPropertyReadExValueEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVPropertyReadExValueEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * EventSender.class appears first and seventh, matching sender and sender2 in Callback. Both
	 * positions must stay in step with the interface.
	 */
	public TSBWebDAVPropertyReadExValueEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVPropertyReadExValueEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, EventSender.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * Swapping sender and sender2, or any two of the three Strings, still compiles, so nothing but
	 * reading checks this order.
	 */
	public final void invoke(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement storageElement, EventSender sender2, TSBBoolean success) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, name, namespaceUri, value, storageElement, sender2, success});
	}
}
