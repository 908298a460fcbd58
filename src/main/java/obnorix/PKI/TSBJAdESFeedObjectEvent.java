/*
 * Notifies a handler about an object being fed into a JAdES signature. The object is identified by
 * URI and Id, and comes with a sign flag and a property list. The handler is bound by a method
 * record, by method name on an object, or through the nested Callback interface. invoke forwards
 * the six arguments in the interface's order.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;

/*
 * Callback method invoker.
 */
public final class TSBJAdESFeedObjectEvent extends VirtualClassMethodInvoker{
	public TSBJAdESFeedObjectEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param URI
	* @param Id
	* @param Sign
	* @param PropertyUtilizer
	*/
	public final void invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String Id, boolean Sign, ArrayList PropertyUtilizer)
	{
		// Sign is autoboxed to Boolean in the array; the lookup uses boolean.class to match the
		// primitive parameter.
		Object[] params = new Object[]{Sender, SignatureInfo, URI, Id, Sign, PropertyUtilizer};
		invokeObjectFunc(params);
	}


	public TSBJAdESFeedObjectEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbjAdESFeedObjectEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String Id, boolean Sign, ArrayList PropertyUtilizer);
	}

	public TSBJAdESFeedObjectEvent(Callback callback)
	{
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, String.class, boolean.class, ArrayList.class};
		final String methodName = "tsbjAdESFeedObjectEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	/**
	 * Builds an instance with only the superclass's default state.
	 */
	public TSBJAdESFeedObjectEvent()
    {
    }






}
