/*
 * Pairs a nested TwistedNiels value N with one more 16-element int array Z; copying hands N to its
 * own fpcDeepCopy, which copies its three arrays, and copies Z with ArrayHelper.copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBGroupElement448_TwistedProjectiveNiels extends Copyable {

    public TSBGroupElement448_TwistedNiels N = new TSBGroupElement448_TwistedNiels();
    public int[] Z = new int[16];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement448_TwistedProjectiveNiels dest = (((TSBGroupElement448_TwistedProjectiveNiels)(target)));
        N.fpcDeepCopy(dest.N);
        ArrayHelper.copy(Z,dest.Z);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	TSBGroupElement448_TwistedProjectiveNiels result = new TSBGroupElement448_TwistedProjectiveNiels();
        // N is filled in place rather than replaced, so result.N stays the instance its
        // constructor created.
        N.fpcDeepCopy(result.N);
        ArrayHelper.copy(Z,result.Z);
        return result;
	}

}
