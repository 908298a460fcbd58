/*
 * Asks a handler to retrieve an OCSP response referenced by a JAdES signature, passing the
 * signature info, an Id, the OCSP reference and a parameters object. The handler is bound by a
 * method record, a method named on an object, or the nested Callback interface. invoke forwards
 * the arguments in that order and ignores any result.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBJAdESRetrieveOCSPResponseEvent extends VirtualClassMethodInvoker{
	public TSBJAdESRetrieveOCSPResponseEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Id
	* @param OCSPReference
	* @param Params
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElJAdESOCSPReference OCSPReference, TElJAdESRetrieveOCSPResponseEventParams Params)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, Id, OCSPReference, Params};
		invokeObjectFunc(params);
	}


	public TSBJAdESRetrieveOCSPResponseEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESRetrieveOCSPResponseEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElJAdESOCSPReference OCSPReference, TElJAdESRetrieveOCSPResponseEventParams Params);
	}

	public TSBJAdESRetrieveOCSPResponseEvent(Callback callback)
	{
		// The name and type list must match the Callback method exactly, because the temporary
		// invoker uses them to find it.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, TElJAdESOCSPReference.class, TElJAdESRetrieveOCSPResponseEventParams.class};
		final String methodName = "tsbjAdESRetrieveOCSPResponseEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		// fpcDeepCopy is called on the temporary invoker's record with this.method as argument;
		// the invoker itself is not kept.
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESRetrieveOCSPResponseEvent()
    {
    }






}
