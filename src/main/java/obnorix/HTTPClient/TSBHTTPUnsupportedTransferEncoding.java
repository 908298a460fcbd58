/*
 * Adapts a listener that receives an event sender, an encoding name, a processor holder and a
 * TSBBoolean to the MethodPointer form. invoke lets the callback pick a processor and copies that
 * choice back into the caller's holder.
 */
package obnorix.HTTPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public  final class TSBHTTPUnsupportedTransferEncoding extends MethodPointer
{
	public TSBHTTPUnsupportedTransferEncoding(){
		super();
	}
	
	public TSBHTTPUnsupportedTransferEncoding(Object methodAdress,String methodName, Class[] paramTypes){
		super(methodAdress, methodName, paramTypes);
	}
	
	public TSBHTTPUnsupportedTransferEncoding(Callback c){
		new MethodPointer(c,"tsbhttpUnsupportedTransferEncodingCallback",new Class[]{EventSender.class,String.class,TSBHTTPEncodingProcessorRef.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public TSBHTTPUnsupportedTransferEncoding(ClassTypeDescriptor methodAdress){
		super(methodAdress);
	}
	
	public final void invoke(EventSender aSender, String aName, TSBHTTPEncodingProcessorRef aProcessor, TSBBoolean aHandled)	{
		// Passes a fresh copy of the holder and writes it back after the call. If the callback
		// changes Value from P1 to P2, aProcessor.Value is P2 afterwards. aProcessor must not be
		// null. If invokeObjectFunc throws, the write-back is skipped and aProcessor keeps P1.
		TSBHTTPEncodingProcessorRef tmp_aProcessor = new TSBHTTPEncodingProcessorRef(); 
		aProcessor.fpcDeepCopy(tmp_aProcessor);
		invokeObjectFunc(new Object[]{aSender,aName,tmp_aProcessor,aHandled});
		tmp_aProcessor.fpcDeepCopy(aProcessor);
	}
	
	public interface Callback
	{
		void tsbhttpUnsupportedTransferEncodingCallback(EventSender aSender, String aName, TSBHTTPEncodingProcessorRef aProcessor, TSBBoolean aHandled);
	}

}
