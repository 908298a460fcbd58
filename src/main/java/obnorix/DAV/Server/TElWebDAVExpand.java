/*
 * Represents an expand filter with no fields or behaviour beyond TElWebDAVTimeRangeBase.
 */
package obnorix.DAV.Server;

public class TElWebDAVExpand extends TElWebDAVTimeRangeBase
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElWebDAVExpand()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper() {}
}
