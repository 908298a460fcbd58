/*
 * Adds no members and behaves exactly as TElJAdESTimestampContainer.
 */
package obnorix.PKI;

public class TElJAdESArchiveTimestamps extends TElJAdESTimestampContainer {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
