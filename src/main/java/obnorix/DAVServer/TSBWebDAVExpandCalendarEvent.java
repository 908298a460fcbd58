/*
 * Wraps a handler in a typed MethodPointer. The handler takes a sender, a file path, a calendar, a
 * TElWebDAVExpand and two int indexes, and returns a TElVCalendar. invoke forwards all six and
 * returns the handler's result.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.DAVCommon.TElVCalendar;

public final class TSBWebDAVExpandCalendarEvent extends MethodPointer {

	public interface Callback {
		TElVCalendar tsbWebDAVExpandCalendarEventCallback(EventSender sender, String filepath, TElVCalendar virtualCalendar, TElWebDAVExpand expand, int startIndex, int endIndex);
	}

	public TSBWebDAVExpandCalendarEvent() {
		super();
	}

	public TSBWebDAVExpandCalendarEvent(Object obj, String methodName, Class[] methodParameterTypes) {
		super(obj, methodName, methodParameterTypes);
	}

	public TSBWebDAVExpandCalendarEvent(ClassTypeDescriptor classType) {
		super(classType);
	}

	/**
	 * int.class matches the primitive indexes in Callback. startIndex and endIndex share a type,
	 * so only this order keeps them apart.
	 */
	public TSBWebDAVExpandCalendarEvent(Callback callback) {
		// bind the callback through a temporary pointer and copy its method into this one
		new MethodPointer(callback, "tsbWebDAVExpandCalendarEventCallback", new Class[]{EventSender.class, String.class, TElVCalendar.class, TElWebDAVExpand.class, int.class, int.class}).method.fpcDeepCopy(method);
	}

	public final TElVCalendar invoke(EventSender sender, String filepath, TElVCalendar virtualCalendar, TElWebDAVExpand expand, int startIndex, int endIndex) {
		// The indexes are autoboxed to Integer in the array. The result is cast, so a return of
		// another type throws ClassCastException, while null stays null.
		return (TElVCalendar) invokeObjectFunc(new Object[]{sender, filepath, virtualCalendar, expand, startIndex, endIndex});
	}
}
