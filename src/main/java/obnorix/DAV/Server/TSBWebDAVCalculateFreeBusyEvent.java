/*
 * Binds a handler that returns a TElVCalendar for a path and a date range, and lets callers get
 * that result. invoke passes the sender, path, start date and end date to invokeObjectFunc and
 * casts what comes back.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.DAV.TElVCalendar;

public final class TSBWebDAVCalculateFreeBusyEvent extends VirtualClassMethodInvoker {

    /**
     * This is the only handler among these events with a return value; it returns the calendar
     * instead of filling a holder argument.
     */
    public interface Callback {

        TElVCalendar tsbWebDAVCalculateFreeBusyEventCallback(DestructibleObject Sender, String Path, java.util.Date StartDate, java.util.Date EndDate);
    }

    public TSBWebDAVCalculateFreeBusyEvent() {
        super();
    }

    /**
     * A null result casts to null, while a result of any type other than TElVCalendar raises
     * ClassCastException.
     */
    public final TElVCalendar invoke(DestructibleObject Sender, String Path, java.util.Date StartDate, java.util.Date EndDate) {
        return ((TElVCalendar) invokeObjectFunc(new Object[]{Sender, Path, StartDate, EndDate}));
    }

    public TSBWebDAVCalculateFreeBusyEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVCalculateFreeBusyEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCalculateFreeBusyEvent(Callback sourceMethod) {
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCalculateFreeBusyEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        java.util.Date.class,
                        java.util.Date.class
                }).method.fpcDeepCopy(method);
    }
}
