/*
 * Holds SSH-1 session settings with a fixed 16-byte session ID array and a 32-byte session key
 * array. clone and fpcDeepCopy copy the same four fields into a target record.
 */
package obnorix.SSHCommon;

import app.crypto.support.RecordBase;
import app.crypto.support.ArrayUtil;

public final class TSSH1Params extends RecordBase {
    public int Auth;
    public int Cipher;
    public byte[] SessionID = new byte[16];
    public byte[] SessionKey = new byte[32];

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public final Object clone() {
        // The new record's arrays come from its field initializers and stay its own objects, since
        // ArrayUtil.copy cannot replace the references it receives.
        TSSH1Params params = new TSSH1Params();
        params.Cipher = Cipher;
        params.Auth = Auth;
        ArrayUtil.copy(SessionID, params.SessionID);
        ArrayUtil.copy(SessionKey, params.SessionKey);
        return params;
    }

    @Override
    public final void fpcDeepCopy(RecordBase dest) {
        // Throws ClassCastException if dest is not a TSSH1Params.
        TSSH1Params params = (TSSH1Params) dest;
        params.Cipher = Cipher;
        params.Auth = Auth;
        ArrayUtil.copy(SessionID, params.SessionID);
        ArrayUtil.copy(SessionKey, params.SessionKey);
    }
}
