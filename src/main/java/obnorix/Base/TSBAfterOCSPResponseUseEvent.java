/*
 * Adapts a handler for the after-OCSP-response-use notification to VirtualClassMethodInvoker. A
 * MethodRecord, an object with a method name and parameter types, or a Callback can supply the
 * handler. invoke passes the sender, the certificate, the signer certificate and the
 * TElOCSPResponse to invokeObjectFunc in that order and ignores any return value.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBAfterOCSPResponseUseEvent extends VirtualClassMethodInvoker
{
	public TSBAfterOCSPResponseUseEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, TElOCSPResponse aEventArgs)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, SignerCertificate, aEventArgs});
	}

	public TSBAfterOCSPResponseUseEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	/**
	 * The bound name and the four-entry Class list mirror the Callback signature exactly, so keep
	 * them in step.
	 */
	public TSBAfterOCSPResponseUseEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbAfterOCSPResponseUseEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}).method.fpcDeepCopy(method);
	}

	public TSBAfterOCSPResponseUseEvent()
	{
	}

	public static interface Callback
	{
		void tsbAfterOCSPResponseUseEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, TElOCSPResponse aEventArgs);
	}
}
