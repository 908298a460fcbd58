/*
 * Invoker for a handler told that an unprotection password was rejected; it answers through Retry.
 * invoke forwards Sender, Context and Retry through invokeObjectFunc and discards any result. The
 * caller learns the handler's choice only from Retry.value afterwards. The Callback constructor
 * binds the interface method by name and its three parameter types, then copies the resolved
 * method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		public void tsbBuiltInCryptoProvUnprotectionPasswordInvalidEventCallback(DestructibleObject Sender, DestructibleObject Context,
																						TSBBoolean Retry);
	}
	
	public void invoke(DestructibleObject Sender, DestructibleObject Context, TSBBoolean Retry)
	{
		// Retry is passed as the caller's own wrapper, so the handler's assignment to Retry.value
		// is what the caller reads back.
		this.invokeObjectFunc(new Object[]{Sender, Context, Retry});
	}
	
	public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent() { super(); }
	
	/* Constructor from a method record */
	public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must follow the order Sender, Context, Retry used by
	 * invoke.
	 */
	public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(Callback callback)
	{
		// The type list must match the Callback method's three parameters in order, or the binding
		// does not describe that method.
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbBuiltInCryptoProvUnprotectionPasswordInvalidEventCallback",
			new Class[]{DestructibleObject.class, DestructibleObject.class, TSBBoolean.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
