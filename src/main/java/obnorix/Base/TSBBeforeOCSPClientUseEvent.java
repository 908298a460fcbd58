/*
 * Adapts a handler that returns a TElOCSPClient to VirtualClassMethodInvoker. It is bound from a
 * MethodRecord, from an object with a method name and parameter types, or from a Callback. invoke
 * passes the sender, the certificate, the signer certificate, the default URL and a default client
 * through invokeObjectFunc, then casts the reply to TElOCSPClient.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBeforeOCSPClientUseEvent extends VirtualClassMethodInvoker
{
	public TSBBeforeOCSPClientUseEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final TElOCSPClient invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, String DefaultUrl, final TElOCSPClient aDefaultResult)
	{
		// aDefaultResult is only forwarded, and what comes back is whatever the handler returned.
		// Null passes the cast, and any other type raises ClassCastException.
		return (TElOCSPClient) invokeObjectFunc(new Object[]{Sender, Certificate, SignerCertificate, DefaultUrl, aDefaultResult});
	}

	public TSBBeforeOCSPClientUseEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBBeforeOCSPClientUseEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbBeforeOCSPClientUseEventCallback", new Class[]{DestructibleObject.class, 
		TElX509Certificate.class, TElX509Certificate.class, String.class, TElOCSPClient.class}).method.fpcDeepCopy(method);
	}

	public TSBBeforeOCSPClientUseEvent()
	{
	}

	public static interface Callback
	{
		TElOCSPClient tsbBeforeOCSPClientUseEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, String DefaultUrl, final TElOCSPClient aDefaultResult);
	}
}
