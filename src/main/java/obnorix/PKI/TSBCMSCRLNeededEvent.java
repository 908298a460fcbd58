/*
 * Sends a sender, a TElCMSCRLValidatedID and a TElX509Certificate to a bound method and returns
 * the TElAbstractCRL that method produces. invoke packs the arguments for invokeObjectFunc and
 * casts the result. The binding comes from a MethodRecord, a container with a method name and
 * parameter types, or a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElX509Certificate;

public final class TSBCMSCRLNeededEvent extends VirtualClassMethodInvoker {
	public TSBCMSCRLNeededEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The cast passes a null result through as null, and any object that is not a TElAbstractCRL
	 * throws ClassCastException.
	 */
	public final TElAbstractCRL invoke(DestructibleObject sender, TElCMSCRLValidatedID CRL, TElX509Certificate Cert) {
		return (TElAbstractCRL) invokeObjectFunc(new Object[]{sender, CRL, Cert}); 
	}
	public TSBCMSCRLNeededEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCMSCRLNeededEvent(Callback callback) {
	    // The name string is the all-lowercase tsbcmscrlNeededEventCallback, matching the
	    // interface method letter for letter.
	    new VirtualClassMethodInvoker(callback, "tsbcmscrlNeededEventCallback", 
	        new Class[]{DestructibleObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
	}

	public TSBCMSCRLNeededEvent() {}

	public interface Callback {
		TElAbstractCRL tsbcmscrlNeededEventCallback(DestructibleObject sender, 
		    TElCMSCRLValidatedID CRL, TElX509Certificate Cert);
	}
	
	
}
