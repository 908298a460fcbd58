/*
 * A record of two byte arrays that can be reset to empty or copied into another instance of the
 * same type.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

public final class TSBPGPSignatureMaterial extends Copyable {

	static {
		fpc_init_typed_consts_helper();
	}

	public byte[] Value0;
	public byte[] Value1;

	public static void fpc_init_typed_consts_helper() {
	}

	// copies this record's values into the given target
	@Override
	public final void fpcDeepCopy(Copyable source) {
		// The cast throws ClassCastException if the argument is any other Copyable subtype.
		TSBPGPSignatureMaterial s = (TSBPGPSignatureMaterial) source;
		// Only the references are assigned, so afterwards the target shares both arrays with this
		// record.
		s.Value0 = this.Value0;
		s.Value1 = this.Value1;
	}

	public final void fpcInitializeRec() {
		// Zero-length arrays rather than null, so a freshly initialised record has no null fields.
		Value0 = new byte[0];
		Value1 = new byte[0];
	}

}
