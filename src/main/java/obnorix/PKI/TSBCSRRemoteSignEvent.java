/*
 * Asks a handler to sign a block of bytes and returns the signature bytes. The handler is bound by
 * a method record, by name on an object, or through the nested Callback interface. invoke passes
 * the sender and the bytes to be signed, in that order.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBCSRRemoteSignEvent extends VirtualClassMethodInvoker{
	public TSBCSRRemoteSignEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param ToBeSigned
	* @return
	*/
	public final byte[] invoke(DestructibleObject Sender, byte[] ToBeSigned)
	{
		Object[] params = new Object[]{Sender, ToBeSigned};
		// A non-null result that is not a byte[] fails the cast with ClassCastException; null
		// passes through as null.
		byte[] result = (byte[])invokeObjectFunc(params);
		return result;
	}


	public TSBCSRRemoteSignEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		byte[] tsbcsrRemoteSignEventCallback(DestructibleObject Sender, byte[] ToBeSigned);
	}

	public TSBCSRRemoteSignEvent(Callback callback)
	{
		Class byteArrayClass;
		try {
			byteArrayClass = Class.forName("[B");
		} catch (ClassNotFoundException e) {
			// Using throw here tells the compiler this path ends, so byteArrayClass counts as
			// assigned afterwards and the constructor needs no throws clause.
			throw sneakyThrow(e);
		}
		final Class[] args = new Class[]{DestructibleObject.class, byteArrayClass};
		final String methodName = "tsbcsrRemoteSignEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}
	public TSBCSRRemoteSignEvent()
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
