/*
 * Adapts a handler for the after-certificate-validation notification to VirtualClassMethodInvoker.
 * The handler comes as a MethodRecord, as an object with a method name and parameter types, or as
 * a Callback. invoke forwards the sender, the certificate, its CA certificate and the params
 * object through invokeObjectFunc, in that order, and discards the result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBAfterCertificateValidationEvent extends VirtualClassMethodInvoker
{
	public TSBAfterCertificateValidationEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	/**
	 * Certificate and CACertificate share a type, so swapping them still compiles but hands the
	 * handler the wrong roles.
	 */
	public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams aEventArgs)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, aEventArgs});
	}

	public TSBAfterCertificateValidationEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBAfterCertificateValidationEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbAfterCertificateValidationEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAfterCertificateValidationEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBAfterCertificateValidationEvent()
	{
	}

	public static interface Callback
	{
		void tsbAfterCertificateValidationEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams aEventArgs);
	}
}
