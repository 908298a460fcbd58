/*
 * Holds six TLInt values as public fields and can copy them into another record of this type.
 */
package obnorix.SSHCommon;

import app.crypto.support.RecordBase;

import obnorix.Base.TLInt;

public final class TDHParams extends RecordBase {
	public TLInt E;
	public TLInt G;
	public TLInt K;
	public TLInt P;
	public TLInt Q;
	public TLInt X;

	@Override
	public final void fpcDeepCopy(RecordBase dest) {
		// References are assigned, not cloned, so both records then share the same TLInt objects.
		TDHParams d = (TDHParams)dest;
		d.P = P;
		d.G = G;
		d.Q = Q;
		d.X = X;
		d.E = E;
		d.K = K;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
