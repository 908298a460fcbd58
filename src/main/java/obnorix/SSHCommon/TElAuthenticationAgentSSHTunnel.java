package obnorix.SSHCommon;

/**
 * This class handles internal key authentication tunnel agent.
 */
public class TElAuthenticationAgentSSHTunnel extends TElCustomSSHTunnel {

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Adds no state; all behaviour comes from TElCustomSSHTunnel.
	 */
	public TElAuthenticationAgentSSHTunnel() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
