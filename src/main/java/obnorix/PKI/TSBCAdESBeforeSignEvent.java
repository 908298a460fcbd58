/*
 * Passes a sender, a TElCMSSignature, a TElX509Certificate and a TElCustomCertStorage to a bound
 * method by packing them into an Object array for invokeObjectFunc. The binding is supplied by a
 * MethodRecord, by a container with a method name and parameter types, or by a Callback
 * implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;

public final class TSBCAdESBeforeSignEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeSignEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The array keeps the declared order: Signature, then Certificate, then CertStorage. The
	 * return value of the call is discarded.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TElX509Certificate Certificate, TElCustomCertStorage CertStorage) {
		invokeObjectFunc(new Object[]{sender, Signature, Certificate, CertStorage}); 
	}
	public TSBCAdESBeforeSignEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESBeforeSignEvent(Callback callback) {
	    // The type list holds four entries in the order of tsbcAdESBeforeSignEventCallback. The
	    // temporary invoker is used only for its method record and is not stored.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeSignEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TElX509Certificate.class , TElCustomCertStorage.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeSignEvent() {}

	public interface Callback {
		void tsbcAdESBeforeSignEventCallback(DestructibleObject sender, TElCMSSignature Signature, TElX509Certificate Certificate, TElCustomCertStorage CertStorage);
	}
}
