/*
 * Delegates signing of certificate data to a handler that returns signature bytes. The handler
 * comes from a method record, a named method on an object, or an implementation of the nested
 * Callback interface. invoke hands over the sender and the to-be-signed bytes, in that order.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/*
 * Callback method invoker.
 */
public final class TSBCertRemoteSignEvent extends VirtualClassMethodInvoker{
	public TSBCertRemoteSignEvent(MethodRecord aMethod)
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
		byte[]result = (byte[])invokeObjectFunc(params);
		return result;
	}


	public TSBCertRemoteSignEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		byte[] tsbCertRemoteSignEventCallback(DestructibleObject Sender, byte[] ToBeSigned);
	}

	public TSBCertRemoteSignEvent(Callback callback)
	{
		Class byteArrayClass;
		try {
			// "[B" is the JVM name of byte[]; that class always exists, so the catch is there only
			// to satisfy the checked exception.
			byteArrayClass = Class.forName("[B");
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(e);
		}
		final Class[] args = new Class[]{DestructibleObject.class, byteArrayClass};
		final String methodName = "tsbCertRemoteSignEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}
	public TSBCertRemoteSignEvent()
    {
    }

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so no declaration is needed; because
		// of erasure, the original checked exception is what actually propagates.
		throw (T) thrown;
	}



}
