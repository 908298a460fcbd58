package obnorix.KMIP.Server;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Unlike the other events, this one has no sender. It takes a connection token, the request's
 * content type and bytes, and the response data.
 */
public final class TSBRequestReceived extends MethodPointer
{
		
	public TSBRequestReceived()
	{
	}
	public TSBRequestReceived(Object aObject, String methodName, Class[] argClasses)
	{
		super(aObject, methodName, argClasses);
	}
	public TSBRequestReceived(ClassTypeDescriptor aTypeDescriptor)
	{
		super(aTypeDescriptor);
	}
	/**
	 * Long.TYPE names primitive long, matching the long connectionToken parameter. Long.class
	 * would describe a different signature.
	 */
	public TSBRequestReceived(Callback aProc)
	{
		// bind the callback by name, then copy the bound method into this event
		new MethodPointer(aProc, "tsbRequestReceivedCallback", new Class[] {Long.TYPE, String.class, byte[].class, obnorix.KMIP.Server.TKMIPResponseData.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * connectionToken is autoboxed into the Object array, in bound order.
	 */
	public final void invoke(long connectionToken, String contentType, byte[] requestData, obnorix.KMIP.Server.TKMIPResponseData resp)
	{
	  	invokeObjectFunc( new Object[]{ connectionToken, contentType, requestData, resp } );
	}
    public static interface Callback
    {
    	public void tsbRequestReceivedCallback(long connectionToken, String contentType, byte[] requestData, obnorix.KMIP.Server.TKMIPResponseData resp);
    }
}
