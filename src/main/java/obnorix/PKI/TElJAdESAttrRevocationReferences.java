/*
 * Adds no members and behaves exactly as TElJAdESCustomRevocationReferences.
 */
package obnorix.PKI;

public class TElJAdESAttrRevocationReferences extends TElJAdESCustomRevocationReferences {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
