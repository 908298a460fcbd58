/*
 * Wraps a calendar-expansion handler as an invokable event that returns a calendar: the target
 * comes from a receiver and method name, a method record or a Callback, and invoke passes the
 * path, source calendar, expansion parameters and an integer range to it.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.DAV.TElVCalendar;

public final class TSBWebDAVExpandCalendarEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVExpandCalendarEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVExpandCalendarEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVExpandCalendarEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public TElVCalendar tsbWebDAVExpandCalendarEventCallback(DestructibleObject sender, String Path,  TElVCalendar Calendar,  TElWebDAVExpand ExpandParams, int From_, int To);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVExpandCalendarEvent(TSBWebDAVExpandCalendarEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVExpandCalendarEventCallback", new Class[] { DestructibleObject.class, String.class,  TElVCalendar.class,  TElWebDAVExpand.class, int.class, int.class } ).method.fpcDeepCopy(this.method);
    }

    public final TElVCalendar invoke(DestructibleObject sender, String Path,  TElVCalendar Calendar,  TElWebDAVExpand ExpandParams, int From_, int To)
    {  
    	Object[] a = { sender, Path, Calendar, ExpandParams, From_, To};
    	// The untyped result of invokeObjectFunc is cast back to TElVCalendar; a null result
    	// passes through, while an object of another type throws ClassCastException.
    	return (TElVCalendar) this.invokeObjectFunc(a);
    }
}
