/*
 * Invoker for a handler that supplies a password and its confirmation and decides whether to
 * accept. invoke passes the five arguments through invokeObjectFunc and ignores any return value.
 * The handler therefore reports back only by changing the objects it receives, such as
 * Accept.value. The Callback constructor binds the interface method by name and parameter types,
 * then copies the resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBuiltInCryptoProvProtectionPasswordNeededEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		public void tsbBuiltInCryptoProvProtectionPasswordNeededEventCallback(DestructibleObject Sender, DestructibleObject Context, TSBString Password,
																TSBString PasswordConfirmation, TSBBoolean Accept);
	}
	
	public void invoke(DestructibleObject Sender, DestructibleObject Context, TSBString Password, TSBString PasswordConfirmation, TSBBoolean Accept)
	{
		// The arguments go out as the caller's own objects, so a handler that sets Accept.value
		// changes the caller's wrapper.
		this.invokeObjectFunc(new Object[]{Sender, Context, Password, PasswordConfirmation, Accept});
	}
	
	public TSBBuiltInCryptoProvProtectionPasswordNeededEvent() { super(); }
	
	/* Constructor from a method record */
	public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must list the five parameter types in the order
	 * invoke passes them.
	 */
	public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBBuiltInCryptoProvProtectionPasswordNeededEvent(Callback callback)
	{
		// The name and type list repeat the Callback signature; a change to one must be mirrored
		// in the other, or the binding no longer matches.
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbBuiltInCryptoProvProtectionPasswordNeededEventCallback",
			new Class[]{DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBString.class, TSBBoolean.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
