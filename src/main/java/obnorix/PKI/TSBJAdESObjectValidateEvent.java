/*
 * Asks a handler whether a JAdES signature object is valid and returns the handler's boolean. The
 * object is given by URI, Id, an int property type and its bytes. Binding is by a method record, a
 * named method on an object, or the nested Callback interface. The Callback constructor resolves
 * byte[] reflectively and rethrows any lookup failure unchecked.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBJAdESObjectValidateEvent extends VirtualClassMethodInvoker{
	public TSBJAdESObjectValidateEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param SignatureInfo
	* @param URI
	* @param Id
	* @param PropType
	* @param PropObject
	* @param PropertyUtilizer
	* @return
	*/
	public final boolean invoke(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String Id, int PropType, byte[] PropObject, boolean PropertyUtilizer)
	{
		// PropType and PropertyUtilizer are autoboxed to Integer and Boolean here; the lookup
		// types below use int.class and boolean.class instead.
		Object[] params = new Object[]{Sender, SignatureInfo, URI, Id, PropType, PropObject, PropertyUtilizer};
		Object result = invokeObjectFunc(params);
		// Unboxing means a null result from the handler throws NullPointerException.
		return (Boolean)result;
	}


	public TSBJAdESObjectValidateEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		boolean tsbjAdESObjectValidateEventCallback(DestructibleObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String Id, int PropType, byte[] PropObject, boolean PropertyUtilizer);
	}

	public TSBJAdESObjectValidateEvent(Callback callback)
	{
		Class byteArrayClass;
		try {
			byteArrayClass = Class.forName("[B");
		} catch (ClassNotFoundException e) {
			// The throw lets the compiler treat byteArrayClass as assigned after the try block.
			throw sneakyThrow(e);
		}
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureInfo.class, String.class, String.class, int.class, byteArrayClass, boolean.class};
		final String methodName = "tsbjAdESObjectValidateEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESObjectValidateEvent()
    {
    }

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}






}
