/*
 * Adds no members and behaves exactly as TElJAdESCustomCertificateValues.
 */
package obnorix.PKI;

public class TElJAdESAttrCertificateValues extends TElJAdESCustomCertificateValues {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
