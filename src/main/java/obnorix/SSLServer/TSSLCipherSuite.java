/*
 * Value record of twenty fields: an index, three identifier bytes, algorithm choices, key-exchange
 * and public-key bit counts, and hash, key, IV, block and padding sizes. fpcDeepCopy writes every
 * field into another instance and shares only the algorithm references.
 */
package obnorix.SSLServer;

import app.crypto.support.RecordBase;

import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public final class TSSLCipherSuite extends RecordBase {
	public short Index = 0;
	/**
	 * Java bytes are signed, so an identifier above 127 reads back negative, for example 0xC0 is
	 * stored as -64. Mask it with 0xFF to compare it as unsigned.
	 */
	public byte first = 0;
	public byte second = 0;
	public byte third = 0;
	public boolean Exportable = false;
	/**
	 * Defaults are eaNULL, daNULL, kaNULL and saAnonymous, with every count and size zero and both
	 * flags false.
	 */
	public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
	public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
	public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
	public int KeyExchangeBits = 0;
	public int KeyExchangeGroup = 0;
	public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
	public int PublicKeyBits = 0;
	public int PRFHashAlgorithm = 0;
	/**
	 * The size fields are bytes as well, so a size of 200 would read back as -56.
	 */
	public byte HashSize = 0;
	public byte RealHashSize = 0;
	public byte KeySize = 0;
	public byte IVSize = 0;
	public byte BlockSize = 0;
	public byte PaddingSize = 0;
	public boolean AEADCipher = false;

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * dest must be a TSSLCipherSuite, or the cast throws ClassCastException.
	 */
	@Override
    public final void fpcDeepCopy(RecordBase dest) {
		((TSSLCipherSuite)dest).Index = Index;
		((TSSLCipherSuite)dest).first = ((byte)(first&0xFF));
		((TSSLCipherSuite)dest).second = ((byte)(second&0xFF));
		((TSSLCipherSuite)dest).third = ((byte)(third&0xFF));
		((TSSLCipherSuite)dest).Exportable = Exportable;
		((TSSLCipherSuite)dest).EncryptAlgorithm = EncryptAlgorithm;
		((TSSLCipherSuite)dest).DigestAlgorithm = DigestAlgorithm;
		((TSSLCipherSuite)dest).KeyExchangeAlgorithm = KeyExchangeAlgorithm;
		((TSSLCipherSuite)dest).KeyExchangeBits = KeyExchangeBits;
		((TSSLCipherSuite)dest).KeyExchangeGroup = KeyExchangeGroup;
		((TSSLCipherSuite)dest).SignatureAlgorithm = SignatureAlgorithm;
		((TSSLCipherSuite)dest).PublicKeyBits = PublicKeyBits;
		((TSSLCipherSuite)dest).PRFHashAlgorithm = PRFHashAlgorithm;
		((TSSLCipherSuite)dest).HashSize = ((byte)(HashSize&0xFF));
		((TSSLCipherSuite)dest).RealHashSize = ((byte)(RealHashSize&0xFF));
		((TSSLCipherSuite)dest).KeySize = ((byte)(KeySize&0xFF));
		((TSSLCipherSuite)dest).IVSize = ((byte)(IVSize&0xFF));
		((TSSLCipherSuite)dest).BlockSize = ((byte)(BlockSize&0xFF));
		((TSSLCipherSuite)dest).PaddingSize = ((byte)(PaddingSize&0xFF));
		((TSSLCipherSuite)dest).AEADCipher = AEADCipher;
	}

}
