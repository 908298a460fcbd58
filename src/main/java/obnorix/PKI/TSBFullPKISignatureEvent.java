/*
 * Passes a CMS signature to a handler and returns the handler's boolean answer. The handler is
 * bound by a method record, by name on an object, or through the nested Callback interface. invoke
 * sends the sender, then the signature.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBFullPKISignatureEvent extends VirtualClassMethodInvoker{
	public TSBFullPKISignatureEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param Signature
	* @return
	*/
	public final boolean invoke(DestructibleObject Sender, TElCMSSignature Signature)
	{
		Object[] params = new Object[]{Sender, Signature};
		Object result = invokeObjectFunc(params);
		// Unboxing requires a non-null Boolean from the handler; null throws NullPointerException.
		return (Boolean)result;
	}


	public TSBFullPKISignatureEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		boolean tsbFullPKISignatureEventCallback(DestructibleObject Sender, TElCMSSignature Signature);
	}

	public TSBFullPKISignatureEvent(Callback callback)
	{
		final Class[] args = new Class[]{DestructibleObject.class, TElCMSSignature.class};
		final String methodName = "tsbFullPKISignatureEventCallback";
		// The temporary invoker resolves the method by this name and these types, so changing the
		// interface signature means updating both.
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBFullPKISignatureEvent()
    {
    }






}
