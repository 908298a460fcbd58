/*
 * Adapts a listener that receives an event sender and a Set-Cookie value string to the
 * MethodPointer form, to be fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public  final class TSBHTTPCookieEvent extends MethodPointer
{
	public TSBHTTPCookieEvent(){
		super();
	}
	
	public TSBHTTPCookieEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPCookieEvent(Callback c){
		// Resolves the Callback method on c by its name and two parameter classes, then copies it
		// into this instance's method field.
		new MethodPointer(c,"tsbhttpCookieEventCallback",new Class[]{EventSender.class,String.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPCookieEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, String setCookieValue)	{
		invokeObjectFunc(new Object[]{aSender,setCookieValue});
	}
	
	public interface Callback
	{
		void tsbhttpCookieEventCallback(EventSender aSender, String setCookieValue);
	}

}
