/*
 * Holds a bound method that takes a sender, three certificates, a TElOCSPResponse and a
 * TSBBoolean, and calls it through invoke. Nothing is returned: invoke discards what
 * invokeObjectFunc gives back, so the caller sees the call's effect only through the objects it
 * passed, such as the TSBBoolean.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOCSPResponseSignerValidEvent extends VirtualClassMethodInvoker
{
	public TSBOCSPResponseSignerValidEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOCSPResponseSignerValidEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, TElX509Certificate ResponseCertificate, TElX509Certificate RequestCertificate, TElOCSPResponse Response, TElX509Certificate SignerCertificate, TSBBoolean Result)
	{
		// The slot order must match the Class array in the Callback constructor: sender, response
		// certificate, request certificate, response, signer certificate, result holder.
		Object tempVar[] = new Object[6];
		tempVar[0] = Sender;
		tempVar[1] = ResponseCertificate;
		tempVar[2] = RequestCertificate;
		tempVar[3] = Response;
		tempVar[4] = SignerCertificate;
		tempVar[5] = Result;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbocspResponseSignerValidEventCallback(DestructibleObject Sender, TElX509Certificate ResponseCertificate, TElX509Certificate RequestCertificate, TElOCSPResponse Response, TElX509Certificate SignerCertificate, TSBBoolean Result);
	}

	public TSBOCSPResponseSignerValidEvent(obnorix.Base.TSBOCSPResponseSignerValidEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbocspResponseSignerValidEventCallback", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class, TElX509Certificate.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public TSBOCSPResponseSignerValidEvent()
	{
	}
}
