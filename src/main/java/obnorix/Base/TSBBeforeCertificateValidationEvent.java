/*
 * Adapts a handler for the before-certificate-validation notification to
 * VirtualClassMethodInvoker. It is bound from a MethodRecord, from an object with a method name
 * and parameter types, or from a Callback. invoke sends the sender, the certificate and the CA
 * certificate through invokeObjectFunc and discards any result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBeforeCertificateValidationEvent extends VirtualClassMethodInvoker
{
	public TSBBeforeCertificateValidationEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate)
	{
		// Certificate comes before CACertificate; both have the same type, so a swap would compile
		// unnoticed.
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate});
	}

	public TSBBeforeCertificateValidationEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	/**
	 * The name and the Class list must track the Callback signature.
	 */
	public TSBBeforeCertificateValidationEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbBeforeCertificateValidationEventCallback", new Class[]{DestructibleObject.class, 
		TElX509Certificate.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
	}

	public TSBBeforeCertificateValidationEvent()
	{
	}

	public static interface Callback
	{
		void tsbBeforeCertificateValidationEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate);
	}
}
