/*
 * Forwards a sender, a TElX509Certificate and a TSBBoolean to a bound method through an Object
 * array given to the inherited invokeObjectFunc, and ignores any result. The method is bound from
 * a MethodRecord, from a container with a method name and types, or from the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public final class TSBCMSCertificateTrustedEvent extends VirtualClassMethodInvoker {
	public TSBCMSCertificateTrustedEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Trusted is handed over as the same TSBBoolean object in the last slot, after Cert.
	 */
	public final void invoke(DestructibleObject sender, TElX509Certificate Cert, TSBBoolean Trusted) {
		invokeObjectFunc(new Object[]{sender, Cert, Trusted}); 
	}
	public TSBCMSCertificateTrustedEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCMSCertificateTrustedEvent(Callback callback) {
	    // The three Class entries copy the tsbcmsCertificateTrustedEventCallback parameter list in
	    // order.
	    new VirtualClassMethodInvoker(callback, "tsbcmsCertificateTrustedEventCallback", 
	        new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBCMSCertificateTrustedEvent() {}

	public interface Callback {
		void tsbcmsCertificateTrustedEventCallback(DestructibleObject sender, TElX509Certificate Cert, TSBBoolean Trusted);
	}
	
	
}
