/*
 * Holds negotiated SSH-2 settings: int algorithm selectors kept per direction (CS and SC), plus
 * MAC keys and a session ID as byte arrays. The arrays are null until fpcInitializeRec sets them,
 * and fpcDeepCopy copies every field into another record.
 */
package obnorix.SSHCommon;

import app.crypto.support.RecordBase;

public final class TSSH2Params extends RecordBase {
    public int CompAlgorithmCS;
    public int CompAlgorithmSC;
    public int EncCSBlockSize;
    public int EncSCBlockSize;
    public int EncryptionAlgorithmCS;
    public int EncryptionAlgorithmSC;
    public int HashAlgorithm;
    public int KexAlgorithm;
    public int LanguageCS;
    public int LanguageSC;
    public int MacAlgorithmCS;
    public int MacAlgorithmSC;
    public byte[] MacKeyCS;
    public byte[] MacKeySC;
    public int ServerHostKeyAlgorithm;
    public byte[] SessionID;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public final void fpcDeepCopy(RecordBase dest) {
        // Array fields are assigned by reference. After the copy both records share the same
        // MacKeyCS, MacKeySC and SessionID arrays, so a write into an element shows in both.
        TSSH2Params params = (TSSH2Params) dest;
        params.KexAlgorithm = KexAlgorithm;
        params.ServerHostKeyAlgorithm = ServerHostKeyAlgorithm;
        params.EncryptionAlgorithmCS = EncryptionAlgorithmCS;
        params.EncryptionAlgorithmSC = EncryptionAlgorithmSC;
        params.EncCSBlockSize = EncCSBlockSize;
        params.EncSCBlockSize = EncSCBlockSize;
        params.MacAlgorithmCS = MacAlgorithmCS;
        params.MacAlgorithmSC = MacAlgorithmSC;
        params.MacKeyCS = MacKeyCS;
        params.MacKeySC = MacKeySC;
        params.CompAlgorithmCS = CompAlgorithmCS;
        params.CompAlgorithmSC = CompAlgorithmSC;
        params.LanguageCS = LanguageCS;
        params.LanguageSC = LanguageSC;
        params.HashAlgorithm = HashAlgorithm;
        params.SessionID = SessionID;
    }

    /**
     * The three arrays have no initializers and stay null until this runs; afterwards each has
     * length zero.
     */
    public final void fpcInitializeRec() {
        MacKeyCS = new byte[0];
        MacKeySC = new byte[0];
        SessionID = new byte[0];
    }
}
