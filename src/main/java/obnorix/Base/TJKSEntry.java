/*
 * Holds an alias, a creation date, encoded key bytes and a certificate chain, with fpcDeepCopy to
 * copy them and fpcInitializeRec to reset them to empty values.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

import java.util.Date;

public final class TJKSEntry extends Copyable
{
	public String Alias;
	public Date CreationDate;
	public byte[] EncodedKey;
	public TElX509Certificate[] Certificate_Chain;
	static{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable dest)
	{
		TJKSEntry typedDest = (TJKSEntry) dest;
		typedDest.Alias = Alias;
		typedDest.CreationDate = CreationDate;
		// The arrays are assigned by reference, so the copy shares the key bytes and the chain
		// array.
		typedDest.EncodedKey = EncodedKey;
		typedDest.Certificate_Chain = Certificate_Chain;
	}
	public final void fpcInitializeRec()
	{
		// Sets empty values for the alias, key and chain but leaves CreationDate unchanged.
		Alias = "";
		EncodedKey = new byte[0];
		Certificate_Chain = new TElX509Certificate[0];
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
