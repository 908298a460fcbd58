/*
 * Adapts a handler for the before-certificate-processing notification to
 * VirtualClassMethodInvoker. It is bound from a MethodRecord, from an object with a method name
 * and parameter types, or from a Callback. invoke sends the sender, the certificate, a
 * TSBCertificateValidity value and an int status through invokeObjectFunc and ignores any result.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBeforeCertificateProcessingEvent extends VirtualClassMethodInvoker
{
	public TSBBeforeCertificateProcessingEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TSBCertificateValidity Validity, int Status)
	{
		// Status is autoboxed to an Integer in the argument array, while the Callback binding
		// lists int.class.
		invokeObjectFunc(new Object[]{Sender, Certificate, Validity, Status});
	}

	public TSBBeforeCertificateProcessingEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBBeforeCertificateProcessingEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbBeforeCertificateProcessingEventCallback", new Class[]{DestructibleObject.class, 
		TElX509Certificate.class, TSBCertificateValidity.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBBeforeCertificateProcessingEvent()
	{
	}

	public static interface Callback
	{
		void tsbBeforeCertificateProcessingEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TSBCertificateValidity Validity, int Status);
	}
}
