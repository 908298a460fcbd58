/*
 * Forwards a request to unprotect a key-container entry, with its protection info, a caption, a
 * password holder and a handled holder, to whichever handler is bound. A handler can be bound
 * through a Callback, through an object with a method name and parameter types, or through a
 * MethodRecord. invoke then passes the six arguments in a fixed order and returns nothing.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Package-private: only code in obnorix.Base can use this event.
 */
final class TSBCKSFUnprotectionPasswordNeededEvent extends VirtualClassMethodInvoker
{

	public TSBCKSFUnprotectionPasswordNeededEvent()
	{
	}

	public interface Callback
	{
		public void tsbcksfUnprotectionPasswordNeededEventCallback(DestructibleObject sender, 
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement entry, 
            TElBuiltInCryptoKeyContainerFileProtectionInfo protectionInfo, String caption, 
            TSBString Password, TSBBoolean handled);
	}
	
	public TSBCKSFUnprotectionPasswordNeededEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBCKSFUnprotectionPasswordNeededEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBCKSFUnprotectionPasswordNeededEvent(Callback defaultCallback)
	{
		// A temporary invoker finds the handler method by this name and these six types in order.
		// Its record is then copied into this instance's inherited method field, which is how
		// invoke reaches defaultCallback.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbcksfUnprotectionPasswordNeededEventCallback", 
				new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class, 
				TElBuiltInCryptoKeyContainerFileProtectionInfo.class, String.class, TSBString.class, TSBBoolean.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement entry, 
            TElBuiltInCryptoKeyContainerFileProtectionInfo protectionInfo, String caption, 
            TSBString Password, TSBBoolean handled)
	{
		invokeObjectFunc(new Object[]{sender, entry, protectionInfo, caption, Password, handled});
	}

}
