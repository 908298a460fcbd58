/*
 * Holds one bz_stream; fpcDeepCopy passes the reference, so a copied context works on the same
 * stream object as its source.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TBzip2Context extends Copyable {

    public bz_stream strm;

    @Override
    public final void fpcDeepCopy(Copyable dest) {
        ((TBzip2Context)dest).strm = strm;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
