/*
 * Wraps a key-lookup handler that receives the sender, a fingerprint and a TSBObject holder.
 * invoke packs the three values into an array for the inherited dispatcher. The handler gives back
 * its result by setting the holder's value, which validateRemoteCert reads as a public key.
 */
package obnorix.PGP.TLS;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBObject;

public final class TElPGPSSLKeyFindEvent extends VirtualClassMethodInvoker
{	
	public TElPGPSSLKeyFindEvent(MethodRecord method)
	{
		super(method);
	}
	
	public final void invoke(DestructibleObject Sender, byte[] FingerPrint, TSBObject PublicKey)
	{
		invokeObjectFunc(new Object[]{Sender, FingerPrint, PublicKey});
	}
	
	public static interface Callback
	{
		public void tElPGPSSLKeyFindEventCallback(DestructibleObject Sender, byte[] FingerPrint, TSBObject PublicKey);
	}
	
	public TElPGPSSLKeyFindEvent(Object obj, String methodName, Class[] paramTypes)
	{
		super(obj, methodName, paramTypes);
	}
	
	public TElPGPSSLKeyFindEvent(Callback obj) throws ClassNotFoundException
	{
		// "[B" is the JVM name of byte[], so the lookup matches the callback's byte-array
		// parameter. A temporary invoker bound to the callback has its method record copied into
		// this one.
		Class byteArrayClass = Class.forName("[B");
		new VirtualClassMethodInvoker(obj, "tElPGPSSLKeyFindEventCallback", new Class[]{DestructibleObject.class, byteArrayClass, TSBObject.class}).method.fpcDeepCopy(method);
	}
	
	public TElPGPSSLKeyFindEvent()
	{
		super();
	}
}
