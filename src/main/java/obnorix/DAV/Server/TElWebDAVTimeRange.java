/*
 * Concrete time range type; its behaviour comes entirely from TElWebDAVTimeRangeBase.
 */
package obnorix.DAV.Server;

public class TElWebDAVTimeRange  extends TElWebDAVTimeRangeBase {


static {
	fpc_init_typed_consts_helper();
}


public static void fpc_init_typed_consts_helper()
{
}

}
