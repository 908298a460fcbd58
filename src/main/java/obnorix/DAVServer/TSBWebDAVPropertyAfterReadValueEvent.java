/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * property name and namespace URI, a TSBString value and an XML response element. Once a
 * constructor has bound it, invoke forwards the six in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyAfterReadValueEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVPropertyAfterReadValueEventCallback(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement responseElement);
	}

	public TSBWebDAVPropertyAfterReadValueEvent() {
		super();
	}

	public TSBWebDAVPropertyAfterReadValueEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVPropertyAfterReadValueEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * Three String.class entries stand for filesystemPath, name and namespaceUri. Their types
	 * cannot tell them apart, so only matching order keeps them straight.
	 */
	public TSBWebDAVPropertyAfterReadValueEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVPropertyAfterReadValueEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class}).method.fpcDeepCopy(method);
	}

	/**
	 * With a void return, the handler can only act through the objects passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement responseElement) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, name, namespaceUri, value, responseElement});
	}
}
