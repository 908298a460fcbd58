/*
 * Holds a bound method that takes a sender, a string and two byte arrays and returns a boolean,
 * and calls it through invoke. A Callback implementation can supply the target.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBOCSPValidationNeededEvent extends VirtualClassMethodInvoker
{
	public TSBOCSPValidationNeededEvent(Object receiver, String name, java.lang.Class[] argTypes)
	{
		super(receiver, name, argTypes);
	}

	public TSBOCSPValidationNeededEvent(MethodRecord record)
	{
		super(record);
	}

	public final boolean invoke(DestructibleObject Sender, String Signer, byte Cert[], byte StatementRoot[])
	{
		Object tempVar[] = new Object[4];
		tempVar[0] = Sender;
		tempVar[1] = Signer;
		tempVar[2] = Cert;
		tempVar[3] = StatementRoot;
		Object temp;
		temp = invokeObjectFunc(tempVar);
		// Unboxing fails with NullPointerException if the target returns null.
		return ((Boolean)temp).booleanValue();
	}

	public interface Callback
	{
		boolean tsbocspValidationNeededEventCallback(DestructibleObject Sender, String Signer, byte Cert[], byte StatementRoot[]);
	}

	public TSBOCSPValidationNeededEvent(obnorix.Base.TSBOCSPValidationNeededEvent.Callback callback) throws java.lang.ClassNotFoundException
	{
		// Both byte arrays are described by Class.forName("[B"), the JVM name of byte[], which is
		// why this constructor declares ClassNotFoundException.
		new VirtualClassMethodInvoker(callback, "tsbocspValidationNeededEventCallback", new Class[] { DestructibleObject.class, String.class, java.lang.Class.forName("[B"), java.lang.Class.forName("[B") }).method.fpcDeepCopy(method);
	}

	public TSBOCSPValidationNeededEvent()
	{
	}
}
