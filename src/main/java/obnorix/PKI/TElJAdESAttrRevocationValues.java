/*
 * Adds no members and behaves exactly as TElJAdESCustomRevocationValues.
 */
package obnorix.PKI;

public class TElJAdESAttrRevocationValues extends TElJAdESCustomRevocationValues {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
