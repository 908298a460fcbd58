/*
 * Adds nothing to TElWebDAVTimeRangeBase; its static helper is empty.
 */
package obnorix.DAVServer;

public class TElWebDAVTimeRange extends TElWebDAVTimeRangeBase
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
