/*
 * Holds a bound method that takes a DestructibleObject sender and returns a TElX509Certificate,
 * and calls it through invoke. A Callback implementation can supply the target, matched by its
 * method name and a one-element parameter type list.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOCSPCertificateNeededEvent extends VirtualClassMethodInvoker
{
	public TSBOCSPCertificateNeededEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOCSPCertificateNeededEvent(MethodRecord record)
	{
		super(record);
	}

	public final TElX509Certificate invoke(DestructibleObject Sender)
	{
		TElX509Certificate result;
		Object tempVar[] = new Object[1];
		tempVar[0] = Sender;
		Object temp;
		temp = invokeObjectFunc(tempVar);
		// A null return passes through as null, and any result that is not a certificate fails
		// here with ClassCastException.
		result = (TElX509Certificate)temp;
		return result;
	}

	public interface Callback
	{
		TElX509Certificate tsbocspCertificateNeededEventCallback(DestructibleObject Sender);
	}

	public TSBOCSPCertificateNeededEvent(obnorix.Base.TSBOCSPCertificateNeededEvent.Callback callback)
	{
		new VirtualClassMethodInvoker(callback, "tsbocspCertificateNeededEventCallback", new Class[] { DestructibleObject.class }).method.fpcDeepCopy(method);
	}

	public TSBOCSPCertificateNeededEvent()
	{
	}
}
