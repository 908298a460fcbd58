/*
 * Holds two ints, A and B, and copies both into another TSBUInt32Pair on fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBUInt32Pair extends Copyable {
	public int A;
	public int B;
	static {
		fpc_init_typed_consts_helper();
	}
	@Override
	final public void fpcDeepCopy(Copyable copy){ 
		((TSBUInt32Pair)copy).A = A ;
		((TSBUInt32Pair)copy).B = B ;
	}
	public static void fpc_init_typed_consts_helper() {}
}
