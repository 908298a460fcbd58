/*
 * Adds no members and behaves exactly as TElJAdESCustomCertificateIds.
 */
package obnorix.PKI;

public class TElJAdESAttrCertificateIds extends TElJAdESCustomCertificateIds {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
