/*
 * Package-private invoker for a handler told that an unprotection password for a file element was
 * rejected; it answers through Retry. invoke forwards Sender, Element, ProtectionInfo and Retry
 * through invokeObjectFunc and discards any result. The caller learns the handler's choice only
 * from Retry.value afterwards. The Callback constructor binds the interface method by name and its
 * four parameter types, then copies the resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

final class TSBCKSFUnprotectionPasswordInvalidEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		public void tsbcksfUnprotectionPasswordInvalidEventCallback(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo,
																		TSBBoolean Retry);
	}
	
	public void invoke(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, 
						TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo, TSBBoolean Retry)
	{
		// Retry is the caller's own wrapper, so the handler's assignment to Retry.value is what
		// the caller reads back.
		this.invokeObjectFunc(new Object[]{Sender, Element, ProtectionInfo, Retry});
	}
	
	public TSBCKSFUnprotectionPasswordInvalidEvent() { super(); }
	
	/* Constructor from a method record */
	public TSBCKSFUnprotectionPasswordInvalidEvent(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must follow the order Sender, Element,
	 * ProtectionInfo, Retry.
	 */
	public TSBCKSFUnprotectionPasswordInvalidEvent(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBCKSFUnprotectionPasswordInvalidEvent(TSBCKSFUnprotectionPasswordInvalidEvent.Callback callback)
	{
		// The type list must match the Callback method's four parameters in order, or the binding
		// does not describe that method.
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbcksfUnprotectionPasswordInvalidEventCallback",
			new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,
				TElBuiltInCryptoKeyContainerFileProtectionInfo.class, TSBBoolean.class});
		// Copies the resolved method record into this.method, so this instance calls the callback.
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
