/*
 * Holds two coordinates, X and Y, each a fixed 16-element int array allocated with the object, and
 * copies them into another instance or a new clone through ArrayHelper.copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBGroupElement448_Affine extends Copyable {

    public int[] X = new int[16];
    public int[] Y = new int[16];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement448_Affine dest = (((TSBGroupElement448_Affine)(target)));
        // This object's array is passed first and the target's second, the same order clone uses
        // below.
        ArrayHelper.copy(X,dest.X);
        ArrayHelper.copy(Y,dest.Y);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	TSBGroupElement448_Affine result = new TSBGroupElement448_Affine();
        ArrayHelper.copy(X,result.X);
        ArrayHelper.copy(Y,result.Y);
        return result;
	}

}
