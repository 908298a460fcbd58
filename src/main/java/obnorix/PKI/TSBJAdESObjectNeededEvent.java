/*
 * Asks a handler to provide an object for a part of a JAdES signature. The part is identified by a
 * part type string and an Id, and a parameters object carries the exchange. The handler is bound
 * by a method record, by method name on an object, or through the nested Callback interface.
 * invoke passes the five arguments in the interface's order.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBJAdESObjectNeededEvent extends VirtualClassMethodInvoker{
	public TSBJAdESObjectNeededEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param SignaturePartType
	* @param Id
	* @param Params
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String SignaturePartType, String Id, TElJAdESObjectNeededEventParams Params)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, SignaturePartType, Id, Params};
		invokeObjectFunc(params);
	}


	public TSBJAdESObjectNeededEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESObjectNeededEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String SignaturePartType, String Id, TElJAdESObjectNeededEventParams Params);
	}

	public TSBJAdESObjectNeededEvent(Callback callback)
	{
		// The two String.class entries stand for SignaturePartType and Id, in that order.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, String.class, TElJAdESObjectNeededEventParams.class};
		final String methodName = "tsbjAdESObjectNeededEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	/**
	 * Leaves binding to the superclass's default state.
	 */
	public TSBJAdESObjectNeededEvent()
    {
    }






}
