/*
 * Adapts a listener that receives an event sender, the original URL, a TSBString and a TSBBoolean
 * to the MethodPointer form, so it can be fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public  final class TSBHTTPRedirectionEvent extends MethodPointer
{
	public TSBHTTPRedirectionEvent(){
		super();
	}
	
	public TSBHTTPRedirectionEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPRedirectionEvent(Callback c){
		new MethodPointer(c,"tsbhttpRedirectionEventCallback",new Class[]{EventSender.class,String.class,TSBString.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPRedirectionEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, String originalUrl, TSBString newUrl, TSBBoolean aAccept)	{
		// The TSBString and TSBBoolean are passed as the caller's own objects, not copies, so
		// whatever the callback stores in them is what the caller reads after invoke returns.
		invokeObjectFunc(new Object[]{aSender,originalUrl,newUrl,aAccept});
	}
	
	public interface Callback
	{
		void tsbhttpRedirectionEventCallback(EventSender aSender, String originalUrl, TSBString newUrl, TSBBoolean aAccept);
	}

}
