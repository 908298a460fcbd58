/*
 * Event pointer for handlers that take a sender and a list of HTTP headers; it can be built from a
 * target and method name, a class descriptor, or a Callback implementation.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElStringList;

public final class TSBHTTPHeadersEvent extends MethodPointer
{
    public TSBHTTPHeadersEvent()
	{
		super();
	}

    public TSBHTTPHeadersEvent(Object a, String s, Class[] p)
	{
		super(a, s, p);
	}
	
	public TSBHTTPHeadersEvent(ClassTypeDescriptor cl)
	{
		super(cl);
	}
	
	public interface Callback
	{
		public void tsbhttpHeadersEventCallback(EventSender Sender, TElStringList Headers);
	}	

	public TSBHTTPHeadersEvent(Callback ob)
	{
		// Looks up the callback method by name and its two parameter types, then copies that
		// method into this object's own method field.
		new MethodPointer(ob, "tsbhttpHeadersEventCallback", new Class[] {EventSender.class, TElStringList.class}).method
				.fpcDeepCopy(method);
	}	
	
	public final void invoke(EventSender Sender, TElStringList Headers)
	{
	    invokeObjectFunc(new Object[] {Sender, Headers});
	}

}
