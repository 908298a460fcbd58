/*
 * Groups four DSS byte arrays, P, Q, G and Y, into a record that can be copied and initialized to
 * empty arrays.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElDSSParams extends Copyable {
	public byte[] DSSP;
	public byte[] DSSQ;
	public byte[] DSSG;
	public byte[] DSSY;

	@Override
	public final void fpcDeepCopy(Copyable src) {
		// Copies from this object into src, which acts as the destination; the arrays are shared
		// by reference, not cloned.
		TElDSSParams dst = (TElDSSParams)src;
		dst.DSSP = DSSP;
		dst.DSSQ = DSSQ;
		dst.DSSG = DSSG;
		dst.DSSY = DSSY;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final void fpcInitializeRec() {
		// All four become empty arrays rather than null.
		DSSP = new byte[0];
		DSSQ = new byte[0];
		DSSG = new byte[0];
		DSSY = new byte[0];
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
