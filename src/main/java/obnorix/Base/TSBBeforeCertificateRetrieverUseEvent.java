/*
 * Adapts a handler that returns a TElCustomCertificateRetriever to VirtualClassMethodInvoker. It
 * is bound from a MethodRecord, from an object with a method name and parameter types, or from a
 * Callback. invoke passes the sender, the certificate, the default location, the location string
 * and a default retriever through invokeObjectFunc and casts the reply.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBeforeCertificateRetrieverUseEvent extends VirtualClassMethodInvoker
{
	public TSBBeforeCertificateRetrieverUseEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final TElCustomCertificateRetriever invoke(DestructibleObject Sender, TElX509Certificate Certificate, TSBGeneralName DefaultLocation, String Location, final TElCustomCertificateRetriever aDefaultResult)
	{
		// The default retriever travels as the fifth argument. The handler's reply is returned as
		// it is after the cast, so null comes back as null and a wrong type throws
		// ClassCastException.
		return (TElCustomCertificateRetriever) invokeObjectFunc(new Object[]{Sender, Certificate, DefaultLocation, Location, aDefaultResult});
	}

	public TSBBeforeCertificateRetrieverUseEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBBeforeCertificateRetrieverUseEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbBeforeCertificateRetrieverUseEventCallback", new Class[]{DestructibleObject.class, 
		TElX509Certificate.class, TSBGeneralName.class, String.class, TElCustomCertificateRetriever.class}).method.fpcDeepCopy(method);
	}

	public TSBBeforeCertificateRetrieverUseEvent()
	{
	}

	public static interface Callback
	{
		TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TSBGeneralName DefaultLocation, String Location, final TElCustomCertificateRetriever aDefaultResult);
	}
}
