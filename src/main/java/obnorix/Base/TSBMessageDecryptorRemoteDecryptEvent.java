/*
 * Holds a bound method that takes a sender, a TElPKCS7Recipient, a TElX509Certificate and a
 * two-dimensional byte array, and calls it through invoke, which returns nothing. A Callback
 * implementation can supply the target instead.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBMessageDecryptorRemoteDecryptEvent extends VirtualClassMethodInvoker
{
	public TSBMessageDecryptorRemoteDecryptEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBMessageDecryptorRemoteDecryptEvent(MethodRecord record)
	{
		super(record);
	}

	public final void invoke(DestructibleObject Sender, TElPKCS7Recipient Recipient, TElX509Certificate Certificate, byte Decryptedkey[][])
	{
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		tempVar[1] = Recipient;
		tempVar[2] = Certificate;
		// The byte[][] reference itself is passed, so an array the target places in one of its
		// slots is there for the caller after invoke returns.
		tempVar[3] = Decryptedkey;
		invokeObjectFunc(tempVar);
	}

	public interface Callback
	{
		void tsbMessageDecryptorRemoteDecryptEventCallback(DestructibleObject Sender, TElPKCS7Recipient Recipient, TElX509Certificate Certificate, byte Decryptedkey[][]);
	}

	public TSBMessageDecryptorRemoteDecryptEvent(obnorix.Base.TSBMessageDecryptorRemoteDecryptEvent.Callback callback) throws java.lang.ClassNotFoundException
	{
		// Class.forName("[[B") yields the byte[][] class and can throw the checked
		// ClassNotFoundException, so this constructor declares it.
		new VirtualClassMethodInvoker(callback, "tsbMessageDecryptorRemoteDecryptEventCallback", new Class[] { DestructibleObject.class, TElPKCS7Recipient.class, TElX509Certificate.class, java.lang.Class.forName("[[B") }).method.fpcDeepCopy(method);
	}

	public TSBMessageDecryptorRemoteDecryptEvent()
	{
	}
}
