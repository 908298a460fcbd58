/*
 * Plain record for an SSL2 cipher suite: an index, three identifier bytes, the encryption
 * algorithm, an export flag and a hash size, which fpcDeepCopy moves onto another instance.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

import obnorix.SSL.TSBEncryptAlgorithm;

public final class TSSL2CipherSuite extends Copyable {

    public short Index;
    public byte First;
    public byte Second;
    public byte Third;
    /**
     * Starts at eaNULL rather than null, so a fresh suite can be read before it is filled in.
     */
    public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
    public boolean Exportable;
    public byte HashSize;

    public TSSL2CipherSuite() {
    }

    /**
     * dest must be a TSSL2CipherSuite or the cast throws ClassCastException; all seven fields are
     * assigned, and the enum is copied as a reference to the same constant.
     */
    @Override
    public final void fpcDeepCopy(Copyable dest) {
        TSSL2CipherSuite suite = (TSSL2CipherSuite) dest;
        suite.Index = this.Index;
        suite.First = this.First;
        suite.Second = this.Second;
        suite.Third = this.Third;
        suite.EncryptAlgorithm = this.EncryptAlgorithm;
        suite.Exportable = this.Exportable;
        suite.HashSize = this.HashSize;
    }


    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
