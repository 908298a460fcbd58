/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * property name and namespace URI, a TSBString value, an XML storage element and a TSBBoolean
 * named success. Once a constructor has bound it, invoke forwards the seven in their declared
 * order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.XML.TElXMLDOMElement;

public final class TSBWebDAVPropertyReadValueEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVPropertyReadValueEventCallback(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement storageElement, TSBBoolean success);
	}

	public TSBWebDAVPropertyReadValueEvent() {
		super();
	}

	public TSBWebDAVPropertyReadValueEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVPropertyReadValueEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * Three String.class entries stand for filesystemPath, name and namespaceUri. Their types
	 * cannot tell them apart, so only matching order keeps them straight.
	 */
	public TSBWebDAVPropertyReadValueEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVPropertyReadValueEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TElXMLDOMElement.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * With a void return, any answer reaches the caller only through the objects passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TElXMLDOMElement storageElement, TSBBoolean success) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, name, namespaceUri, value, storageElement, success});
	}
}
