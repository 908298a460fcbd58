/*
 * Wraps a handler in a typed MethodPointer. The handler receives a sender, a filesystem path, a
 * property name and namespace URI, a TSBString value and a TSBBoolean named success. Once a
 * constructor has bound it, invoke forwards the six in their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBWebDAVPropertyBeforeWriteValueEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVPropertyBeforeWriteValueEventCallback(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TSBBoolean success);
	}

	public TSBWebDAVPropertyBeforeWriteValueEvent() {
		super();
	}

	public TSBWebDAVPropertyBeforeWriteValueEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVPropertyBeforeWriteValueEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * Three String.class entries stand for filesystemPath, name and namespaceUri. Their types
	 * cannot tell them apart, so only matching order keeps them straight.
	 */
	public TSBWebDAVPropertyBeforeWriteValueEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVPropertyBeforeWriteValueEventCallback", new Class[]{EventSender.class, String.class, String.class, String.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * With a void return, any answer reaches the caller only through the objects passed in.
	 */
	public final void invoke(EventSender sender, String filesystemPath, String name, String namespaceUri, TSBString value, TSBBoolean success) {
		invokeObjectFunc(new Object[]{sender, filesystemPath, name, namespaceUri, value, success});
	}
}
