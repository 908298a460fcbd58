/*
 * Wraps a TElVCard in a mutable holder; fpcDeepCopy copies only the reference, so both holders
 * share one card.
 */
package obnorix.DAV.Client;

import app.crypto.support.Copyable;

import obnorix.DAV.TElVCard;

public final class TSBVCardReference extends Copyable {

	public TElVCard Value;

	@Override
	public final void fpcDeepCopy(Copyable _dest) {
		TSBVCardReference dest = (TSBVCardReference) _dest;
		dest.Value = Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
