/*
 * Asks a handler to sign already-hashed data for a JAdES signature, given the signature settings
 * and the signing certificate, and returns the signature bytes. The handler is bound by a method
 * record, by method name on an object, or via the nested Callback interface.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;

/*
 * Callback method invoker.
 */
public final class TSBJAdESRemoteSignEvent extends VirtualClassMethodInvoker{
	public TSBJAdESRemoteSignEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}

	public final byte[] invoke(DestructibleObject Sender,
							   TElJAdESSignatureSettings SignatureSettings,
							   TElX509Certificate Certificate, byte[] HashedData)
	{
		Object[] params = new Object[]{Sender, SignatureSettings,Certificate,HashedData};
		Object result = invokeObjectFunc(params);
		// Null is returned as null; any non-null value that is not a byte[] fails with
		// ClassCastException.
		return ( result==null ) ? null : (byte[])result;
	}


	public TSBJAdESRemoteSignEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}



	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		byte[] tsbjAdESRemoteSignEventCallback(DestructibleObject Sender, TElJAdESSignatureSettings SignatureSettings, TElX509Certificate Certificate, byte[] HashedData);
	}

	/**
	 * The Class.forName("[B") lookup for byte[] is declared rather than wrapped, so callers of
	 * this constructor must handle ClassNotFoundException.
	 */
	public TSBJAdESRemoteSignEvent(Callback callback) throws ClassNotFoundException {
		final Class[] args = new Class[]{DestructibleObject.class, TElJAdESSignatureSettings.class,TElX509Certificate.class,Class.forName("[B")};
		final String methodName = "tsbjAdESRemoteSignEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		i.method.fpcDeepCopy(this.method);
	}

	public TSBJAdESRemoteSignEvent()
    {
    }
}
