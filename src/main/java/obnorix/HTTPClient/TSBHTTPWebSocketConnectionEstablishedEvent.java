/*
 * Adapts a listener that receives an event sender and a TElWebSocketClient to the MethodPointer
 * form, to be fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public  final class TSBHTTPWebSocketConnectionEstablishedEvent extends MethodPointer
{
	public TSBHTTPWebSocketConnectionEstablishedEvent(){
		super();
	}
	
	public TSBHTTPWebSocketConnectionEstablishedEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPWebSocketConnectionEstablishedEvent(Callback c){
		// Looks up the Callback method on c by this name and two parameter classes and copies it
		// into this instance; renaming that method or changing its parameters means changing this
		// string and array to match.
		new MethodPointer(c,"tsbhttpWebSocketConnectionEstablishedEventCallback",new Class[]{EventSender.class,TElWebSocketClient.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPWebSocketConnectionEstablishedEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, TElWebSocketClient newClient)	{
		// The arguments go into the Object array in the order the Callback declares them.
		invokeObjectFunc(new Object[]{aSender,newClient});
	}
	
	public interface Callback
	{
		void tsbhttpWebSocketConnectionEstablishedEventCallback(EventSender aSender, TElWebSocketClient newClient);
	}

}
