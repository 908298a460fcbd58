/*
 * Wraps a reflective method binding as a typed event that takes a sender and a header list; invoke
 * packs both into an Object array for invokeObjectFunc. The Callback constructor binds an
 * implementation by method name and parameter types. The no-argument constructor binds nothing
 * itself.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

public final class TSBHTTPHeadersEvent extends VirtualClassMethodInvoker
{
	public interface Callback {public void tsbhttpHeadersEventCallback(DestructibleObject sender, TElStringList headers);}
	public TSBHTTPHeadersEvent(MethodRecord MethodRecordRef)
	{
		super(MethodRecordRef);
	}

	public void invoke(DestructibleObject sender, TElStringList headers)
	{
		super.invokeObjectFunc(new Object[] {sender, headers});
	}

	public TSBHTTPHeadersEvent(Object callBackObj, String implCallbackName, Class[] paramClasses) {super(callBackObj, implCallbackName, paramClasses);}

	public TSBHTTPHeadersEvent(Callback CallbackObj)
	{
		// bind the callback in a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(CallbackObj,"tsbhttpHeadersEventCallback",new Class[] {DestructibleObject.class, TElStringList.class}).method.fpcDeepCopy(method);
	}
	public TSBHTTPHeadersEvent() {}
}
