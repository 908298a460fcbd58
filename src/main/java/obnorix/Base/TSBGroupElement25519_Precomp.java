/*
 * Bundles three field elements named YplusX, YminusX and xy2d and copies them, in that order, into
 * another object of this class or into a new one from clone.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBGroupElement25519_Precomp extends Copyable {

    public TSBFieldElement25519 YplusX = new TSBFieldElement25519();
    public TSBFieldElement25519 YminusX = new TSBFieldElement25519();
    public TSBFieldElement25519 xy2d = new TSBFieldElement25519();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement25519_Precomp dest = (((TSBGroupElement25519_Precomp)(target)));
        YplusX.fpcDeepCopy(dest.YplusX);
        YminusX.fpcDeepCopy(dest.YminusX);
        xy2d.fpcDeepCopy(dest.xy2d);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	// Each of the new object's three fields is a distinct instance created by its field
    	// initializer, and the copy only fills them.
    	TSBGroupElement25519_Precomp result = new TSBGroupElement25519_Precomp();
    	YplusX.fpcDeepCopy(result.YplusX);
        YminusX.fpcDeepCopy(result.YminusX);
        xy2d.fpcDeepCopy(result.xy2d);
        return result;
	}

}
