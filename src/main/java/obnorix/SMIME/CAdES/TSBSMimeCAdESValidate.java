/*
 * Typed delegate for a method taking a sender and a CAdES signature processor. It can be built
 * from a Callback, from a method record, or from an object, method name and parameter types.
 * invoke packs both arguments into an array for the inherited invocation.
 */
package obnorix.SMIME.CAdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.PKI.TElCAdESSignatureProcessor;

public final class TSBSMimeCAdESValidate extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbsMimeCAdESValidateCallback(DestructibleObject Sender, TElCAdESSignatureProcessor Receiver);
	}

	public TSBSMimeCAdESValidate(Callback invoker)
	{		
		// build a temporary invoker for the callback and copy its method record into this one
		new VirtualClassMethodInvoker(invoker, "tsbsMimeCAdESValidateCallback", new Class[] { DestructibleObject.class, TElCAdESSignatureProcessor.class }).method
				.fpcDeepCopy(method);
	}

	public TSBSMimeCAdESValidate(MethodRecord method)
	{		
		super(method);
	}

	public TSBSMimeCAdESValidate(Object invoker, String methodName, Class[] paramTypes)
	{
		super(invoker, methodName, paramTypes);
	}

	/**
	 * Leaves the method record as the base class default.
	 */
	public TSBSMimeCAdESValidate()
	{
	}

	/**
	 * Arguments go in declared order, matching the parameter types given in the Callback
	 * constructor.
	 */
	public final void invoke(DestructibleObject Sender, TElCAdESSignatureProcessor Receiver)
	{		
		invokeObjectFunc(new Object[] { Sender, Receiver });
	}
}
