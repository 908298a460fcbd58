/*
 * Wraps a callback for the after-chain-validate event so the caller can fire it with a fixed
 * seven-argument list. The Callback constructor resolves the interface method by name and
 * parameter classes, and invoke passes the arguments through invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESAfterChainValidateEvent extends VirtualClassMethodInvoker
{
	public TSBCAdESAfterChainValidateEvent(MethodRecord m)
	{
		super(m);
	}

	public interface Callback
	{
		void tsbcAdESAfterChainValidateEventCallback(DestructibleObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean trueSignature, TElX509Certificate certificate, TSBCertificateValidity validity, int problems);
	}

	public final void invoke(DestructibleObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean trueSignature, TElX509Certificate certificate, TSBCertificateValidity validity, int problems)
	{
		// The arguments are packed in declared order; the boolean and int are boxed, and the order
		// must match the parameter class list below.
		invokeObjectFunc(new Object[]{sender, signature, signatureType, trueSignature, certificate, validity, problems});
	}

	public TSBCAdESAfterChainValidateEvent(Object object, String methodName, Class[] argsClasses)
	{
		super(object, methodName, argsClasses);
	}

	public TSBCAdESAfterChainValidateEvent(Callback callback)
	{
		// The lookup is by method name string, so renaming the Callback method or changing its
		// parameters breaks the resolution; the resolved record is deep-copied into this
		// instance's method.
		new VirtualClassMethodInvoker(callback, "tsbcAdESAfterChainValidateEventCallback", new Class[]{
				DestructibleObject.class,
				TElCMSSignature.class,
				TSBCAdESSignatureType.class,
				boolean.class,
				TElX509Certificate.class,
				TSBCertificateValidity.class,
				int.class
			}).method.fpcDeepCopy(method);
	}

	public TSBCAdESAfterChainValidateEvent()
	{
	}

}
