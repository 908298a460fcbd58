/*
 * Wraps a handler that is given the sender, a parsed public key and a proposed validity, and
 * returns the validity to use. invoke passes the three values to the inherited dispatcher and
 * casts the returned object. A Callback can be adapted through the constructor that binds its
 * method by name.
 */
package obnorix.PGP.TLS;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;

public final class TElPGPSSLKeyValidateEvent extends VirtualClassMethodInvoker
{	
	public TElPGPSSLKeyValidateEvent(MethodRecord method)
	{
		super(method);
	}
	
	public final TSBPGPSignatureValidity invoke(DestructibleObject Sender, TElPGPPublicKey PublicKey, TSBPGPSignatureValidity Validity)
	{
		// This svValid start is always replaced by the dispatcher's result on the next line.
		TSBPGPSignatureValidity result = TSBPGPSignatureValidity.svValid;
		result = (TSBPGPSignatureValidity)invokeObjectFunc(new Object[]{Sender, PublicKey, Validity});
		return result;
	}
	
	public static interface Callback
	{
		public TSBPGPSignatureValidity tElPGPSSLKeyValidateEventCallback(DestructibleObject Sender, TElPGPPublicKey PublicKey, TSBPGPSignatureValidity Validity);
	}
	
	public TElPGPSSLKeyValidateEvent(Object obj, String methodName, Class[] paramTypes)
	{
		super(obj, methodName, paramTypes);
	}
	
	public TElPGPSSLKeyValidateEvent(Callback obj)
	{
		// Builds an invoker bound to the callback's method and copies its method record into this
		// object's own.
		new VirtualClassMethodInvoker(obj, "tElPGPSSLKeyValidateEventCallback", new Class[]{DestructibleObject.class, TElPGPPublicKey.class, TSBPGPSignatureValidity.class}).method.fpcDeepCopy(method);
	}
	
	public TElPGPSSLKeyValidateEvent()
	{
		super();
	}
}
