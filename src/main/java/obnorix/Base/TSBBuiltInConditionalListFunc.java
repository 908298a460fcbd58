/*
 * Wraps a conditional callback as an invoker that returns a boolean for one entry. It is
 * package-private, so only code in this package can create it. invoke packs its six arguments into
 * an Object array for invokeObjectFunc and unboxes the result to boolean. The callback receives
 * tempUserData, a separate TSBObject filled from UserData by fpcDeepCopy, instead of the caller's
 * instance. The Callback constructor binds the interface method by name and parameter types, then
 * copies the resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

final class TSBBuiltInConditionalListFunc extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		public boolean tsbBuiltInConditionalListFuncCallback(DestructibleObject Sender, TElBuiltInCryptoKeyContainerObjectContext Context, byte[]Entry, TElBuiltInCryptoKeyContainerObjectContext ObjectContent, 
						TSBObject UserData, TElCPParameters CryptoProviderParameters);
	}
	
	public boolean invoke(DestructibleObject Sender, TElBuiltInCryptoKeyContainerObjectContext Context, byte[]Entry, TElBuiltInCryptoKeyContainerObjectContext ObjectContent,
						  TSBObject UserData, TElCPParameters CryptoProviderParameters)
	{
		TSBObject tempUserData = new TSBObject();

		// A null UserData throws NullPointerException here, before the callback is reached.
		UserData.fpcDeepCopy(tempUserData);
		return (boolean)this.invokeObjectFunc(new Object[]{Sender, Context, Entry, ObjectContent, tempUserData, CryptoProviderParameters});
	}
	
	public TSBBuiltInConditionalListFunc() { super(); }
	
	/* Constructor from a method record */
	public TSBBuiltInConditionalListFunc(MethodRecord methodRecord) { super(methodRecord); }

	/**
	 * Binds a method of Obj by name; argTypes must follow the argument order that invoke builds.
	 */
	public TSBBuiltInConditionalListFunc(Object Obj, String methodName, Class[] argTypes) { super(Obj, methodName, argTypes); }

	/* Constructor from a Callback implementation */
	public TSBBuiltInConditionalListFunc(Callback callback) throws ClassNotFoundException
	{
		// "[B" is the JVM name of the byte[] class, needed to describe the Entry parameter in the
		// lookup types.
		Class byteArrayClass = Class.forName("[B");
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbBuiltInConditionalListFuncCallback",
			new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerObjectContext.class, byteArrayClass, TElBuiltInCryptoKeyContainerObjectContext.class, TSBObject.class,TElCPParameters.class});
		// The temporary invoker resolves the method; its method record is copied into this.method,
		// so this instance calls the callback.
		methodInvoker.method.fpcDeepCopy(this.method);
	}
	
}
