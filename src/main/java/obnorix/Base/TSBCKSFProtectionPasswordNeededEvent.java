/*
 * Package-private invoker for a handler that supplies a protection password and confirmation for a
 * file element and its protection info. The handler decides whether to accept. invoke forwards the
 * six arguments through invokeObjectFunc and discards any result. The handler reports back only by
 * changing the Password, PasswordConfirmation and Accept objects it receives. The Callback
 * constructor binds the interface method by name and parameter types, then copies the resolved
 * method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

final class TSBCKSFProtectionPasswordNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		public void tsbcksfProtectionPasswordNeededEventCallback(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo,
																TSBString Password, TSBString PasswordConfirmation, TSBBoolean Accept);
	}
	
	public void invoke(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo,
															TSBString Password, TSBString PasswordConfirmation, TSBBoolean Accept)
	{
		// The arguments go out as the caller's own objects, so a handler that sets Accept.value
		// changes the caller's wrapper.
		this.invokeObjectFunc(new Object[]{Sender, Element, ProtectionInfo, Password, PasswordConfirmation, Accept});
	}
	
	public TSBCKSFProtectionPasswordNeededEvent() { super(); }
	
	/* Constructor from a method record */
	public TSBCKSFProtectionPasswordNeededEvent(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must follow the six-argument order invoke passes.
	 */
	public TSBCKSFProtectionPasswordNeededEvent(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBCKSFProtectionPasswordNeededEvent(TSBCKSFProtectionPasswordNeededEvent.Callback callback)
	{
		// The name and six-entry type list repeat the Callback signature; changing one without the
		// other breaks the binding.
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbcksfProtectionPasswordNeededEventCallback",
			new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class, 
				TElBuiltInCryptoKeyContainerFileProtectionInfo.class, TSBString.class, TSBString.class, TSBBoolean.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
