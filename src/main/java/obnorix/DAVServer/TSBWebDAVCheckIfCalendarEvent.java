/*
 * Wraps a handler taking a sender, a file path and a TSBBoolean named iscalendar in a typed
 * MethodPointer. Once a constructor has bound it, invoke fires it with the three arguments in
 * their declared order.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVCheckIfCalendarEvent extends MethodPointer {

	public interface Callback {
		void tsbWebDAVCheckIfCalendarEventCallback(EventSender sender, String filepath, TSBBoolean iscalendar);
	}

	public TSBWebDAVCheckIfCalendarEvent() {
		super();
	}

	public TSBWebDAVCheckIfCalendarEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVCheckIfCalendarEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	public TSBWebDAVCheckIfCalendarEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVCheckIfCalendarEventCallback", new Class[]{EventSender.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	/**
	 * With a void return, any answer from the handler reaches the caller only through the objects
	 * passed in.
	 */
	public final void invoke(EventSender sender, String filepath, TSBBoolean iscalendar) {
		invokeObjectFunc(new Object[]{sender, filepath, iscalendar});
	}
}
