/*
 * Mutable record describing one cipher suite: identifying bytes, algorithm choices, sizes and
 * key-exchange figures. Enum fields start at the eaNULL, daNULL, kaNULL and saAnonymous constants
 * instead of null. fpcDeepCopy copies each of the nineteen fields into another instance.
 */
package obnorix.SSLClient;

import app.crypto.support.RecordBase;

import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

public final class TSSL3CipherSuite extends RecordBase
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public short Index;
	public byte First;
	public byte Second;
	public boolean Exportable;
	public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
	public TSBDigestAlgorithm DigestAlgorithm = TSBDigestAlgorithm.daNULL;
	public TSBKeyExchangeAlgorithm KeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
	public TSBSignatureAlgorithm SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
	public int PRFHashAlgorithm;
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

	@Override
	public final void fpcDeepCopy(RecordBase dest)
	{
		// A field added to the class must also be copied here, or the destination keeps its
		// previous value for it. dest must be a TSSL3CipherSuite, or the cast fails.
		TSSL3CipherSuite s = (TSSL3CipherSuite) dest;
		s.Index = this.Index;
		// Java bytes are signed, so a stored 200 reads back as -56 and needs & 0xFF to give 200
		// again. The masking here does not change any bits.
		s.First = (byte) (this.First & 0xFF & 0xFF);
		s.Second = (byte) (this.Second & 0xFF & 0xFF);
		s.Exportable = this.Exportable;
		s.EncryptAlgorithm = this.EncryptAlgorithm;
		s.DigestAlgorithm = this.DigestAlgorithm;
		s.KeyExchangeAlgorithm = this.KeyExchangeAlgorithm;
		s.SignatureAlgorithm = this.SignatureAlgorithm;
		s.PRFHashAlgorithm = this.PRFHashAlgorithm;
		s.HashSize = (byte) (this.HashSize & 0xFF & 0xFF);
		s.RealHashSize = (byte) (this.RealHashSize & 0xFF & 0xFF);
		s.KeySize = (byte) (this.KeySize & 0xFF & 0xFF);
		s.IVSize = (byte) (this.IVSize & 0xFF & 0xFF);
		s.BlockSize = (byte) (this.BlockSize & 0xFF & 0xFF);
		s.PaddingSize = (byte) (this.PaddingSize & 0xFF & 0xFF);
		s.AEADCipher = this.AEADCipher;
		s.KeyExchangeGroup = this.KeyExchangeGroup;
		s.KeyExchangeBits = this.KeyExchangeBits;
		s.PublicKeyBits = this.PublicKeyBits;
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}


}
