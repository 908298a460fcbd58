/*
 * Subclasses TElJAdESTimestampContainer without adding members, so only its distinct type differs.
 */
package obnorix.PKI;

public class TElJAdESSignedDataTimestamps extends TElJAdESTimestampContainer
{
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
