/*
 * Asks a handler for the values of an HTTP header field used by a JAdES signature, passing the
 * signature info, the field Id and a string list. The handler is bound by a method record, by
 * method name on an object, or via the nested Callback interface. invoke passes the four arguments
 * and returns nothing.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;

/*
 * Callback method invoker.
 */
public final class TSBJAdESHTTPHeaderFieldNeededEvent extends VirtualClassMethodInvoker{
	public TSBJAdESHTTPHeaderFieldNeededEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param Id
	* @param FieldValues
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElStringList FieldValues)
	{
		Object[] params = new Object[]{Sender, SignatureInfo, Id, FieldValues};
		invokeObjectFunc(params);
	}


	public TSBJAdESHTTPHeaderFieldNeededEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESHTTPHeaderFieldNeededEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String Id, TElStringList FieldValues);
	}

	public TSBJAdESHTTPHeaderFieldNeededEvent(Callback callback)
	{
		// String.class stands for Id; the list must keep the interface's order for all four
		// parameters.
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, TElStringList.class};
		final String methodName = "tsbjAdESHTTPHeaderFieldNeededEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	/**
	 * No-argument form; it sets no method itself.
	 */
	public TSBJAdESHTTPHeaderFieldNeededEvent()
    {
    }






}
