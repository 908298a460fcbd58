/*
 * Adapts a listener that receives an event sender, a web socket client and an HTTPS client to the
 * MethodPointer form, so it can be stored and later fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public  final class TSBHTTPBeforeWebSocketClientUsedEvent extends MethodPointer
{
	public TSBHTTPBeforeWebSocketClientUsedEvent(){
		super();
	}
	
	public TSBHTTPBeforeWebSocketClientUsedEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPBeforeWebSocketClientUsedEvent(Callback c){
		// Looks up the Callback method on c by this name and these three classes, then copies the
		// result into this instance's method field; renaming that method or changing its
		// parameters needs the same change here.
		new MethodPointer(c,"tsbhttpBeforeWebSocketClientUsedEventCallback",new Class[]{EventSender.class,TElWebSocketClient.class,TElHTTPSClient.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPBeforeWebSocketClientUsedEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, TElWebSocketClient wSClient, TElHTTPSClient httpClient)	{
		invokeObjectFunc(new Object[]{aSender,wSClient,httpClient});
	}
	
	public interface Callback
	{
		void tsbhttpBeforeWebSocketClientUsedEventCallback(EventSender aSender, TElWebSocketClient wSClient, TElHTTPSClient httpClient) throws ClassNotFoundException;
	}

}
