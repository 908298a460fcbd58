/*
 * Holds three coordinates named A, B and C, each a 16-element int array, and copies them into
 * another instance or a new clone via ArrayHelper.copy. The projective variant nests one of these
 * and reuses its fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBGroupElement448_TwistedNiels extends Copyable {

    public int[] A = new int[16];
    public int[] B = new int[16];
    public int[] C = new int[16];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement448_TwistedNiels dest = (((TSBGroupElement448_TwistedNiels)(target)));
        ArrayHelper.copy(A,dest.A);
        ArrayHelper.copy(B,dest.B);
        ArrayHelper.copy(C,dest.C);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	TSBGroupElement448_TwistedNiels result = new TSBGroupElement448_TwistedNiels();
        ArrayHelper.copy(A,result.A);
        ArrayHelper.copy(B,result.B);
        ArrayHelper.copy(C,result.C);
        return result;
	}

}
