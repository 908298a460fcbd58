/*
 * Mutable record for one cipher suite entry: an index, three byte fields, an encryption algorithm
 * that starts as eaNULL rather than null, an exportable flag and a hash size. fpcDeepCopy copies
 * every field into another instance.
 */
package obnorix.SSLClient;

import app.crypto.support.RecordBase;

import obnorix.SSLCommon.TSBEncryptAlgorithm;

public final class TSSL2CipherSuite extends RecordBase
{

	static 
	{
		fpc_init_typed_consts_helper();	
	}
	
	public short Index;
	public byte First;
	public byte Second;
	public byte Third;
	public TSBEncryptAlgorithm EncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;
	public boolean Exportable;
	public byte HashSize;

	@Override
	public final void fpcDeepCopy(RecordBase dest)
	{
		// dest must be a TSSL2CipherSuite, or the cast throws ClassCastException.
		TSSL2CipherSuite s = (TSSL2CipherSuite) dest;
		s.Index = this.Index;
		// The masks leave the bits unchanged: byte -1 widens to 255 and casts back to -1.
		s.First = (byte) (this.First & 0xFF & 0xFF);
		s.Second = (byte) (this.Second & 0xFF & 0xFF);
		s.Third = (byte) (this.Third & 0xFF & 0xFF);
		s.EncryptAlgorithm = this.EncryptAlgorithm;
		s.Exportable = this.Exportable;
		s.HashSize = (byte) (this.HashSize & 0xFF & 0xFF);
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}
}
