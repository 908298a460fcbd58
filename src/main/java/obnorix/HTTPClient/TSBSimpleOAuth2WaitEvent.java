/*
 * Adapts a listener that receives an event sender, an integer wait time and a TSBBoolean to the
 * MethodPointer form, fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public  final class TSBSimpleOAuth2WaitEvent extends MethodPointer
{
	public TSBSimpleOAuth2WaitEvent(){
		super();
	}
	
	public TSBSimpleOAuth2WaitEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBSimpleOAuth2WaitEvent(Callback c){
		new MethodPointer(c,"tsbSimpleOAuth2WaitEventCallback",new Class[]{EventSender.class,int.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSimpleOAuth2WaitEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, int aTimeWaited, TSBBoolean aCancelAuthorization)	{
		// aTimeWaited is boxed to an Integer. aCancelAuthorization is the caller's own object, so
		// a value the callback sets in it is what the caller reads after invoke returns.
		invokeObjectFunc(new Object[]{aSender,aTimeWaited,aCancelAuthorization});
	}
	
	public interface Callback
	{
		void tsbSimpleOAuth2WaitEventCallback(EventSender aSender, int aTimeWaited, TSBBoolean aCancelAuthorization);
	}

}
