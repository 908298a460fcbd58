/*
 * Wraps a callback for the after-signature-validate event so the caller can fire it with a fixed
 * five-argument list. The Callback constructor resolves the interface method reflectively, and
 * invoke forwards the arguments through invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBCMSSignatureValidity;

public final class TSBCAdESAfterSignatureValidateEvent extends VirtualClassMethodInvoker
{
	public TSBCAdESAfterSignatureValidateEvent(MethodRecord m)
	{
		super(m);
	}

	public interface Callback
	{
		void tsbcAdESAfterSignatureValidateEventCallback(DestructibleObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean trueSignature, TSBCMSSignatureValidity validity);
	}

	public final void invoke(DestructibleObject sender, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean trueSignature, TSBCMSSignatureValidity validity)
	{
		// The arguments are packed in declared order with trueSignature boxed, matching the
		// parameter class list used for the lookup.
		invokeObjectFunc(new Object[]{sender, signature, signatureType, trueSignature, validity});
	}

	public TSBCAdESAfterSignatureValidateEvent(Object object, String methodName, Class[] argsClasses)
	{
		super(object, methodName, argsClasses);
	}

	public TSBCAdESAfterSignatureValidateEvent(Callback callback)
	{
		// The method is found by its name string and exact parameter classes, then deep-copied
		// into this instance's method, so renaming the Callback method breaks the lookup.
		new VirtualClassMethodInvoker(callback, "tsbcAdESAfterSignatureValidateEventCallback", new Class[]{
				DestructibleObject.class,
				TElCMSSignature.class,
				TSBCAdESSignatureType.class,
				boolean.class,
				TSBCMSSignatureValidity.class
			}).method.fpcDeepCopy(method);
	}

	public TSBCAdESAfterSignatureValidateEvent()
	{
	}

}
