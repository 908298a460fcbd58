/*
 * A copyable pair of an int OutSize and a TSBPublicKeyVerificationResult, which starts as
 * pkvrSuccess until set.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElPublicKeySyncVerificationResult extends Copyable {
    public int OutSize;
    public TSBPublicKeyVerificationResult Value;

    public TElPublicKeySyncVerificationResult() {
        Value = TSBPublicKeyVerificationResult.pkvrSuccess;
    }

    @Override
    public final void fpcDeepCopy(Copyable __dst) {
        TElPublicKeySyncVerificationResult dst = (TElPublicKeySyncVerificationResult) __dst;
        dst.OutSize = OutSize;
        dst.Value = Value;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
