/*
 * Holds two coordinates, X and Y, as 16-element int arrays and copies both through
 * ArrayHelper.copy into a target or into a new clone.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBGroupElement448_TwistedAffine extends Copyable {

    public int[] X = new int[16];
    public int[] Y = new int[16];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        // A null target throws NullPointerException when dest.X is read, before anything is
        // copied.
        TSBGroupElement448_TwistedAffine dest = (((TSBGroupElement448_TwistedAffine)(target)));
        ArrayHelper.copy(X,dest.X);
        ArrayHelper.copy(Y,dest.Y);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	TSBGroupElement448_TwistedAffine result = new TSBGroupElement448_TwistedAffine();
        ArrayHelper.copy(X,result.X);
        ArrayHelper.copy(Y,result.Y);
        return result;
	}

}
