/*
 * Holds a curve identifier and five byte-array fields. fpcInitializeRec resets the arrays to
 * empty, and fpcDeepCopy hands the same arrays to another record.
 */
package obnorix.SSHCommon;

import app.crypto.support.RecordBase;

public final class TECDHParams extends RecordBase {
	public int CurveID;
	public byte[] D;		// of uints8
	public byte[] K;		// of uints8
	public byte[] Q;		// of uints8
	public byte[] QX;		// of uints8
	public byte[] QY;		// of uints8

	@Override
	public final void fpcDeepCopy(RecordBase dest) {
		// Array references are assigned, not cloned, so a later write into an element shows in
		// both records.
		TECDHParams d = (TECDHParams)dest;
		d.CurveID = CurveID;
		d.D = D;
		d.QX = QX;
		d.QY = QY;
		d.Q = Q;
		d.K = K;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public final void fpcInitializeRec() {
		D = "".getBytes();
		QX = "".getBytes();
		QY = "".getBytes();
		Q = "".getBytes();
		K = "".getBytes();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
