/*
 * Wraps a handler for the after-CRL-use notification so that it can be stored and called later.
 * invoke packs the sender, the checked certificate, its CA certificate and the CRL into one Object
 * array in that order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Fired by the certificate validator after it has used a CRL to check a certificate.
 */
public final class TSBAfterCRLUseEvent extends VirtualClassMethodInvoker
{
	public TSBAfterCRLUseEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAbstractCRL CRL)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, CRL});
	}

	public TSBAfterCRLUseEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBAfterCRLUseEvent(Callback aCallback)
	{
		// Binds the callback's method by name and its four parameter types, then deep-copies that
		// binding into this event's own method record.
		new VirtualClassMethodInvoker(aCallback, "tsbAfterCRLUseEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElAbstractCRL.class}).method.fpcDeepCopy(method);
	}

	public TSBAfterCRLUseEvent()
	{
	}

	public static interface Callback
	{
		void tsbAfterCRLUseEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAbstractCRL CRL);
	}
}
