/*
 * Routes a re-certify notification to a bound handler through the reflective invoker base. The
 * Callback constructor binds the handler by method name and an eight-entry type list. invoke packs
 * the sender, device ID, request ID, version, certificate request, object ID, a TSBString and a
 * TSBInteger error code into one array in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.PKI.TElCertificateRequest;

public final class TSBKMIPBuiltInReCertifyEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInReCertifyEvent() {
	}

	public TSBKMIPBuiltInReCertifyEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInReCertifyEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * This parameter order, the Class array in the constructor and the array built in invoke
		 * must all stay aligned. Version is listed as int.class and is boxed to Integer when
		 * invoked.
		 */
		void tsbkmipBuiltInReCertifyEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int Version, TElCertificateRequest CertificateRequest, String ObjectID, TSBString ObjectID1, TSBInteger ErrorCode);
	}public TSBKMIPBuiltInReCertifyEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInReCertifyEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, TElCertificateRequest.class, String.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int Version, TElCertificateRequest CertificateRequest, String ObjectID, TSBString ObjectID1, TSBInteger ErrorCode) {
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, Version, CertificateRequest, ObjectID, ObjectID1, ErrorCode});
	}

}
