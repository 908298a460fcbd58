/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * property name and namespace URI, and a TSBBoolean named success. Once a constructor has bound
 * it, invoke forwards the five in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVPropertyRemoveEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVPropertyRemoveEventCallback(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBBoolean success);
	}

	public TSBWebDAVPropertyRemoveEvent() {
		super();
	}

	public TSBWebDAVPropertyRemoveEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVPropertyRemoveEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * Three String.class entries stand for filesystemPath, name and namespaceUri, and only their
	 * order tells them apart.
	 */
	public TSBWebDAVPropertyRemoveEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVPropertyRemoveEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * With a void return, any answer reaches the caller only through the objects passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBBoolean success) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, name, namespaceUri, success});
	}
}
