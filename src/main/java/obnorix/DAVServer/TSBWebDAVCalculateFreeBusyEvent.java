/*
 * Wraps a handler in a typed MethodPointer. The handler takes a sender, a file path and a start
 * and end date, and returns a TElVCalendar. invoke forwards the four arguments and hands back the
 * handler's result.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.DAVCommon.TElVCalendar;

public final class TSBWebDAVCalculateFreeBusyEvent extends MethodPointer {

	public interface Callback {
		TElVCalendar tsbWebDAVCalculateFreeBusyEventCallback(EventSender sender, String filepath, java.util.Date rangeStart, java.util.Date rangeEnd);
	}

	public TSBWebDAVCalculateFreeBusyEvent() {
		super();
	}

	public TSBWebDAVCalculateFreeBusyEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVCalculateFreeBusyEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * rangeStart and rangeEnd share java.util.Date, so only this array and invoke keep their order
	 * apart.
	 */
	public TSBWebDAVCalculateFreeBusyEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVCalculateFreeBusyEventCallback", new Class[]{EventSender.class, String.class, java.util.Date.class, java.util.Date.class}).method.fpcDeepCopy(method);
	}

	public final TElVCalendar invoke(EventSender sender, String filepath, java.util.Date rangeStart, java.util.Date rangeEnd) {
		// The Object result is cast, so a handler that returns another type fails here with
		// ClassCastException. A null result passes through as null.
		return (TElVCalendar) invokeObjectFunc(new Object[]{sender, filepath, rangeStart, rangeEnd});
	}
}
