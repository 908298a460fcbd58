/*
 * Adapts a listener that receives an event sender, a byte array with a length, and a TSBInteger to
 * the MethodPointer form. invoke passes the caller's own array and TSBInteger rather than copies,
 * so any change the callback makes to them is visible once it returns.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public  final class TSBHTTPDynamicDataNeededEvent extends MethodPointer
{
	public TSBHTTPDynamicDataNeededEvent(){
		super();
	}
	
	public TSBHTTPDynamicDataNeededEvent(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPDynamicDataNeededEvent(Callback c)  throws ClassNotFoundException{
		// The class named [B is the runtime class of byte[], which matches the Callback's array
		// parameter. Class.forName throws the checked ClassNotFoundException, so this constructor
		// declares it.
		new MethodPointer(c,"tsbhttpDynamicDataNeededEventCallback",new Class[]{EventSender.class,Class.forName("[B"),int.class,TSBInteger.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPDynamicDataNeededEvent(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, byte[] aBody, int aBodyLength, TSBInteger accept)	{
		invokeObjectFunc(new Object[]{aSender,aBody,aBodyLength,accept});
	}
	
	public interface Callback
	{
		void tsbhttpDynamicDataNeededEventCallback(EventSender aSender, byte[] aBody, int aBodyLength, TSBInteger accept);
	}

}
