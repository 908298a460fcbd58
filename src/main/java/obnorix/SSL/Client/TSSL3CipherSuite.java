/*
 * Plain record describing an SSL3-family cipher suite: an index and two identifier bytes, the
 * encryption, digest, key-exchange and signature algorithms, a PRF hash value, and sizes for
 * hashes, keys, IVs, blocks and padding, plus an AEAD flag and key-exchange group and bit counts.
 * fpcDeepCopy transfers every one of these fields onto another instance.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public final class TSSL3CipherSuite extends Copyable {

    public short Index;
    public byte First;
    public byte Second;
    /**
     * The four algorithm fields start at enum constants, saAnonymous for the signature, instead of
     * null.
     */
    public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
    public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
    public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
    public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
    public int PRFHashAlgorithm;
    public boolean Exportable;
    /**
     * The size fields are Java bytes and range from -128 to 127, so a value such as 200 has to be
     * cast in and then reads back as -56.
     */
    public byte HashSize;
    public byte RealHashSize;
    public byte KeySize;
    public byte IVSize;
    public byte BlockSize;
    public byte PaddingSize;
    public boolean AEADCipher;
    public int KeyExchangeGroup;
    public int KeyExchangeBits;
    public int PublicKeyBits;

    public TSSL3CipherSuite() {
    }

    /**
     * Assigns all nineteen fields, in an order that differs from their declaration; a field added
     * to the class needs its own line here, or the copy keeps the destination's previous value.
     * dest must be a TSSL3CipherSuite or the cast throws ClassCastException.
     */
    @Override
    public final void fpcDeepCopy(Copyable dest) {
        TSSL3CipherSuite suite = (TSSL3CipherSuite) dest;
        suite.Index = this.Index;
        suite.First = this.First;
        suite.Second = this.Second;
        suite.Exportable = this.Exportable;
        suite.EncryptAlgorithm = this.EncryptAlgorithm;
        suite.DigestAlgorithm = this.DigestAlgorithm;
        suite.KeyExchangeAlgorithm = this.KeyExchangeAlgorithm;
        suite.SignatureAlgorithm = this.SignatureAlgorithm;
        suite.PRFHashAlgorithm = this.PRFHashAlgorithm;
        suite.HashSize = this.HashSize;
        suite.RealHashSize = this.RealHashSize;
        suite.KeySize = this.KeySize;
        suite.IVSize = this.IVSize;
        suite.BlockSize = this.BlockSize;
        suite.PaddingSize = this.PaddingSize;
        suite.AEADCipher = this.AEADCipher;
        suite.KeyExchangeGroup = this.KeyExchangeGroup;
        suite.KeyExchangeBits = this.KeyExchangeBits;
        suite.PublicKeyBits = this.PublicKeyBits;
    }


    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
