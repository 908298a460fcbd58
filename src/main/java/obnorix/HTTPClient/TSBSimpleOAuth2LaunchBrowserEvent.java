/*
 * Adapts a listener that receives an event sender and a URL string to the MethodPointer form, so
 * it can be stored and fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public  final class TSBSimpleOAuth2LaunchBrowserEvent extends MethodPointer
{
	public TSBSimpleOAuth2LaunchBrowserEvent(){
		super();
	}
	
	public TSBSimpleOAuth2LaunchBrowserEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBSimpleOAuth2LaunchBrowserEvent(Callback c){
		// This name starts with tsbSimple rather than the tsbhttp prefix of the other HTTP events,
		// and it must stay equal to the Callback method's name for the lookup to bind.
		new MethodPointer(c,"tsbSimpleOAuth2LaunchBrowserEventCallback",new Class[]{EventSender.class,String.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSimpleOAuth2LaunchBrowserEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, String aUrl)	{
		invokeObjectFunc(new Object[]{aSender,aUrl});
	}
	
	public interface Callback
	{
		void tsbSimpleOAuth2LaunchBrowserEventCallback(EventSender aSender, String aUrl);
	}

}
