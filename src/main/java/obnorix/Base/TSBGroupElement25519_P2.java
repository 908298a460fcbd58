/*
 * Bundles three field-element coordinates, X, Y and Z; fpcDeepCopy writes them into an existing
 * object of this class and clone writes them into a new one.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBGroupElement25519_P2 extends Copyable {

    public TSBFieldElement25519 X = new TSBFieldElement25519();
    public TSBFieldElement25519 Y = new TSBFieldElement25519();
    public TSBFieldElement25519 Z = new TSBFieldElement25519();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement25519_P2 dest = (((TSBGroupElement25519_P2)(target)));
        X.fpcDeepCopy(dest.X);
        Y.fpcDeepCopy(dest.Y);
        Z.fpcDeepCopy(dest.Z);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	// The new object already owns its own X, Y and Z instances from its field initializers, so
    	// the copy only fills them and shares no field object with this one.
    	TSBGroupElement25519_P2 result = new TSBGroupElement25519_P2();
    	X.fpcDeepCopy(result.X);
        Y.fpcDeepCopy(result.Y);
        Z.fpcDeepCopy(result.Z);
        return result;
	}

}
