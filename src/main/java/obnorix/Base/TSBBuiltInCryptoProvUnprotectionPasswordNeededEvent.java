/*
 * Invoker for a handler asked for the password of the key named by KeyIdentifier. invoke forwards
 * the five arguments through invokeObjectFunc and discards any result. The handler reports back
 * only by changing the Password and Accept objects it receives. The Callback constructor binds the
 * interface method by name with parameter types that include a plain String, then copies the
 * resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent extends VirtualClassMethodInvoker
{

	public interface Callback {
		public void tsbBuiltInCryptoProvUnprotectionPasswordNeededEventCallback(DestructibleObject Sender, DestructibleObject Context, String KeyIdentifier, TSBString Password,
																TSBBoolean Accept);
	}
	
	public void invoke(DestructibleObject Sender, DestructibleObject Context, String KeyIdentifier, TSBString Password, TSBBoolean Accept)
	{
		// KeyIdentifier is an immutable String handed to the handler for reading. The handler's
		// answer travels back in the shared Password and Accept objects.
		this.invokeObjectFunc(new Object[]{Sender, Context, KeyIdentifier, Password, Accept});
	}
	
	public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent() { super(); }
	
	/* Constructor from a method record */
	public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must follow the order invoke passes, with String
	 * third.
	 */
	public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(Callback callback)
	{
		// The name and type list repeat the Callback signature; changing one without the other
		// breaks the binding.
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbBuiltInCryptoProvUnprotectionPasswordNeededEventCallback",
			new Class[]{DestructibleObject.class, DestructibleObject.class, String.class, TSBString.class, TSBBoolean.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
