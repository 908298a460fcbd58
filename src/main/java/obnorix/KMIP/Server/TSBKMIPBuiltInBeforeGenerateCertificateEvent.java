/*
 * Gives a bound handler the inputs of a certificate generation: the sender, the operation code, a
 * parent ID string, a TElX509Certificate, the TElCertificateRequest and a TSBBoolean Allow holder.
 * invoke places these six values, in that order, into an Object array for invokeObjectFunc. Each
 * constructor except the no-argument one names the handler that receives them.
 */
package obnorix.KMIP.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.PKI.TElCertificateRequest;

/**
*
  Fires before generating a certificate from the supplied certificate request.

*/
public final class TSBKMIPBuiltInBeforeGenerateCertificateEvent extends VirtualClassMethodInvoker {

    public TSBKMIPBuiltInBeforeGenerateCertificateEvent(MethodRecord _m) {
		super(_m);
	}
    public final void invoke(DestructibleObject Sender, long Operation, String ParentID, TElX509Certificate Certificate, TElCertificateRequest CertificateRequest, TSBBoolean Allow) {
		invokeObjectFunc(new Object[] {Sender, Operation, ParentID, Certificate, CertificateRequest, Allow});
	}

	public TSBKMIPBuiltInBeforeGenerateCertificateEvent(Object instance, String method_name, Class[] param_types) {
		super(instance, method_name, param_types);
	}
	public static interface Callback {
		void tsbkmipBuiltInBeforeGenerateCertificateEventCallback(DestructibleObject Sender, long Operation, String ParentID, TElX509Certificate Certificate, TElCertificateRequest CertificateRequest, TSBBoolean Allow); 
	}
	/**
	 * The six listed classes match the Callback parameters in order, with Long.TYPE for the
	 * primitive Operation, so the record copied here describes the same signature that invoke
	 * supplies.
	 */
	public TSBKMIPBuiltInBeforeGenerateCertificateEvent(Callback cb) {
		super();
		// bind the callback's method record to this event
		new VirtualClassMethodInvoker(cb, "tsbkmipBuiltInBeforeGenerateCertificateEventCallback", new Class[] { DestructibleObject.class, Long.TYPE, String.class, TElX509Certificate.class, TElCertificateRequest.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBKMIPBuiltInBeforeGenerateCertificateEvent() {
	}
}
