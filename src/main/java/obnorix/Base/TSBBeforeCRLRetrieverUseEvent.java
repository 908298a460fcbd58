/*
 * Adapts a handler that returns a TElCustomCRLRetriever to VirtualClassMethodInvoker. It can be
 * bound from a MethodRecord, from an object with a method name and parameter types, or from a
 * Callback. invoke passes six arguments to invokeObjectFunc: the sender, the certificate, the
 * signer certificate, the default location, the location string and a default retriever. It then
 * returns the handler's answer cast to TElCustomCRLRetriever.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBeforeCRLRetrieverUseEvent extends VirtualClassMethodInvoker
{
	public TSBBeforeCRLRetrieverUseEvent(MethodRecord aRec)
	{
		super(aRec);
	}

	public final TElCustomCRLRetriever invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, TSBGeneralName DefaultLocation, String Location, final TElCustomCRLRetriever aDefaultResult)
	{
		// aDefaultResult is handed to the handler as its last argument. A null result passes the
		// cast, while an object of another type throws ClassCastException.
		return (TElCustomCRLRetriever) invokeObjectFunc(new Object[]{Sender, Certificate, SignerCertificate, DefaultLocation, Location, aDefaultResult});
	}

	public TSBBeforeCRLRetrieverUseEvent(Object aInstance, String aMethodName, Class[] aMethodParams)
	{
		super(aInstance, aMethodName, aMethodParams);
	}

	public TSBBeforeCRLRetrieverUseEvent(Callback aCallback)
	{
		// binds the callback through a temporary invoker and copies its method record into this one
		new VirtualClassMethodInvoker(aCallback, "tsbBeforeCRLRetrieverUseEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElCustomCRLRetriever.class}).method.fpcDeepCopy(method);
	}

	public TSBBeforeCRLRetrieverUseEvent()
	{
	}

	public static interface Callback
	{
		TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate SignerCertificate, TSBGeneralName DefaultLocation, String Location, final TElCustomCRLRetriever aDefaultResult);
	}
}
