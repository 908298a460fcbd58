/*
 * Adapts a handler for the after-certificate-processing notification to the
 * VirtualClassMethodInvoker machinery. The handler can be given as a MethodRecord, as an object
 * with a method name and parameter types, or as a Callback. invoke packs the sender, the
 * certificate and the params into an Object array for invokeObjectFunc and drops whatever that
 * returns.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBAfterCertificateProcessingEvent extends VirtualClassMethodInvoker
{
	public TSBAfterCertificateProcessingEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Self, TElX509Certificate Certificate, TElAfterCertificateProcessingEventParams EventParams)
	{
		invokeObjectFunc(new Object[]{Self, Certificate, EventParams});
	}

	public TSBAfterCertificateProcessingEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	/**
	 * The name string and the Class list repeat the Callback method's signature, so the two must
	 * change together.
	 */
	public TSBAfterCertificateProcessingEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbAfterCertificateProcessingEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElAfterCertificateProcessingEventParams.class}).method.fpcDeepCopy(method);
	}

	public TSBAfterCertificateProcessingEvent()
	{
	}

	public static interface Callback
	{
		void tsbAfterCertificateProcessingEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElAfterCertificateProcessingEventParams EventParams);
	}
}
