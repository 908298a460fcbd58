/*
 * Adapts a listener that receives an event sender and an integer failure code to the MethodPointer
 * form, fired through invoke.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public  final class TSBHTTPTSPErrorEvent extends MethodPointer
{
	public TSBHTTPTSPErrorEvent(){
		super();
	}
	
	public TSBHTTPTSPErrorEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPTSPErrorEvent(Callback c){
		// int.class names the primitive parameter type, which must match the Callback's int
		// argument for the lookup by name.
		new MethodPointer(c,"tsbhttptspErrorEventCallback",new Class[]{EventSender.class,int.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPTSPErrorEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, int aFailureCode)	{
		// aFailureCode is autoboxed to an Integer, because invokeObjectFunc takes its arguments as
		// a single Object array.
		invokeObjectFunc(new Object[]{aSender,aFailureCode});
	}
	
	public interface Callback
	{
		void tsbhttptspErrorEventCallback(EventSender aSender, int aFailureCode);
	}

}
