/*
 * Lets a certificate-generation handler be called through the reflective invoker. invoke puts its
 * seven arguments in an Object array for invokeObjectFunc, and the Callback constructor looks up
 * the interface method by name and Class list. No byte[] parameter appears, so no Class.forName
 * lookup or exception wrapping is needed.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.PKI.TElCertificateRequest;

public final class TSBKMIPBuiltInGenerateCertificateEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGenerateCertificateEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, String key_id, TElX509Certificate cert, TElCertificateRequest cert_request, TSBString slot, TSBInteger result_code) {
		// connection_id is boxed to Long. cert, cert_request, slot and result_code are handed over
		// by reference, so changes the handler makes to them are shared.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_id,cert,cert_request,slot,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGenerateCertificateEventCallback(DestructibleObject sender, long connection_id, String key_id, TElX509Certificate cert, TElCertificateRequest cert_request, TSBString slot, TSBInteger result_code);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGenerateCertificateEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	public TSBKMIPBuiltInGenerateCertificateEvent(Callback aCallback)  {
		// The parameter classes must match the Callback method exactly and in order for the
		// name-based lookup.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGenerateCertificateEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			java.lang.String.class,
			obnorix.Base.TElX509Certificate.class,
			obnorix.PKI.TElCertificateRequest.class,
			obnorix.Base.TSBString.class,
			obnorix.Base.TSBInteger.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGenerateCertificateEvent()  {
	}

}
