/*
 * Pairs a validity value with a reason bit mask in public fields.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElX509CertificateValidateResult extends DestructibleObject {
	public TSBCertificateValidity Validity;
	public int Reason;
	
	public TElX509CertificateValidateResult() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
