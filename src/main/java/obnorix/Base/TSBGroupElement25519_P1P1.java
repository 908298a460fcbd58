/*
 * Bundles four field-element coordinates, X, Y, Z and T, and copies them field by field;
 * fpcDeepCopy fills an existing object and clone fills a freshly built one.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBGroupElement25519_P1P1 extends Copyable {

    public TSBFieldElement25519 X = new TSBFieldElement25519();
    public TSBFieldElement25519 Y = new TSBFieldElement25519();
    public TSBFieldElement25519 Z = new TSBFieldElement25519();
    public TSBFieldElement25519 T = new TSBFieldElement25519();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        // The cast throws ClassCastException for a target of another class, and a null target
        // fails with NullPointerException when dest.X is read.
        TSBGroupElement25519_P1P1 dest = (((TSBGroupElement25519_P1P1)(target)));
        X.fpcDeepCopy(dest.X);
        Y.fpcDeepCopy(dest.Y);
        Z.fpcDeepCopy(dest.Z);
        T.fpcDeepCopy(dest.T);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	TSBGroupElement25519_P1P1 result = new TSBGroupElement25519_P1P1();
    	X.fpcDeepCopy(result.X);
        Y.fpcDeepCopy(result.Y);
        Z.fpcDeepCopy(result.Z);
        T.fpcDeepCopy(result.T);
        return result;
	}

}
