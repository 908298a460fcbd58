/*
 * Lets the caller get an OCSP response for a certificate from a handler. The handler is bound by a
 * method record, a named method on an object, or the nested Callback interface. invoke passes the
 * sender, responses ID and certificate in the interface's order and returns what the handler
 * produced.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;

/*
 * Callback method invoker.
 */
public final class TSBCMSOCSPResponseNeededEvent extends VirtualClassMethodInvoker{
	public TSBCMSOCSPResponseNeededEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	
	
	public final TElOCSPResponse invoke(DestructibleObject Sender, TElCMSOCSPResponsesID ResponsesID, TElX509Certificate Certificate)
	{
		Object[] params = new Object[]{Sender, ResponsesID, Certificate};
		Object result = invokeObjectFunc(params);
		// A null result comes back as null; a non-null value of any other type fails the cast with
		// ClassCastException.
		return ( result==null ) ? null : (TElOCSPResponse)result;
	}

	
	public TSBCMSOCSPResponseNeededEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}



	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		TElOCSPResponse tsbcmsocspResponseNeededEventCallback(DestructibleObject Sender, TElCMSOCSPResponsesID ResponsesID, TElX509Certificate Certificate);
	}

	public TSBCMSOCSPResponseNeededEvent(Callback callback)
	{
		// Keep this list in step with the Callback parameters, because the name and types select
		// the method.
		final Class[] args = new Class[]{DestructibleObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class};
		final String methodName = "tsbcmsocspResponseNeededEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBCMSOCSPResponseNeededEvent()
    {
    }






}
