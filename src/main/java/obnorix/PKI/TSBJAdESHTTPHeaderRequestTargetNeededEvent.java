/*
 * Asks a handler to supply the HTTP request target for a JAdES signature, passing the signature
 * info and a parameters object. Binding is by a method record, a named method on an object, or an
 * implementation of the nested Callback interface. invoke forwards the three arguments in that
 * order and ignores any result.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBJAdESHTTPHeaderRequestTargetNeededEvent extends VirtualClassMethodInvoker{
	public TSBJAdESHTTPHeaderRequestTargetNeededEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Params
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESHTTPHeaderRequestTargetNeededEventParams Params)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, Params};
		invokeObjectFunc(params);
	}


	public TSBJAdESHTTPHeaderRequestTargetNeededEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESHTTPHeaderRequestTargetNeededEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, TElJAdESHTTPHeaderRequestTargetNeededEventParams Params);
	}

	public TSBJAdESHTTPHeaderRequestTargetNeededEvent(Callback callback)
	{
		// These three types and the name below must stay in step with the Callback declaration,
		// because they are what selects the method.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, TElJAdESHTTPHeaderRequestTargetNeededEventParams.class};
		final String methodName = "tsbjAdESHTTPHeaderRequestTargetNeededEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESHTTPHeaderRequestTargetNeededEvent()
    {
    }






}
