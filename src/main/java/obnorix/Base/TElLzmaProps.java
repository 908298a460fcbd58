/*
 * Stores lc, lp, pb and dicSize as public ints and has no behavior beyond that.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElLzmaProps extends DestructibleObject {
	public int lc, lp, pb;
	public int dicSize;
	
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
