/*
 * Adds no members to TElWebDAVTimeRangeBase; only its distinct type sets it apart.
 */
package obnorix.DAV.Server;

public class TElWebDAVLimitFreeBusySet extends TElWebDAVTimeRangeBase
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
