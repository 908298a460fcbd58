/*
 * Holds five coordinates, X, Y, Z, T and U, each a 16-element int array created with the object.
 * fpcDeepCopy and clone both hand each array to ArrayHelper.copy with this object's array first,
 * so the two methods must list the same five fields to stay in step.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBGroupElement448_Extensible extends Copyable {

    public int[] X = new int[16];
    public int[] Y = new int[16];
    public int[] Z = new int[16];
    public int[] T = new int[16];
    public int[] U = new int[16];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable target) {
        TSBGroupElement448_Extensible dest = (((TSBGroupElement448_Extensible)(target)));
        ArrayHelper.copy(X,dest.X);
        ArrayHelper.copy(Y,dest.Y);
        ArrayHelper.copy(Z,dest.Z);
        ArrayHelper.copy(T,dest.T);
        ArrayHelper.copy(U,dest.U);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public final Object clone()  {
    	// The constructor allocates new arrays, so the clone holds separate arrays from this
    	// object.
    	TSBGroupElement448_Extensible result = new TSBGroupElement448_Extensible();
        ArrayHelper.copy(X,result.X);
        ArrayHelper.copy(Y,result.Y);
        ArrayHelper.copy(Z,result.Z);
        ArrayHelper.copy(T,result.T);
        ArrayHelper.copy(U,result.U);
        return result;
	}

}
