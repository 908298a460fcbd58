/*
 * Keeps signature algorithm entries as two parallel int arrays holding one hash byte and one
 * signature byte per entry. It converts them to and from the extension body, which is a two-byte
 * big-endian length followed by one hash/signature byte pair per entry. For TLS 1.3 an entry is
 * read and written as one 16-bit code whose high byte sits in the hash array and whose low byte
 * sits in the signature array. setCount, clear, assign and setExtensionData size both arrays
 * together, and getCount reads only the hash array, so the code relies on both having the same
 * length. enableAllSupported fills the entries from fixed tables built once in the static
 * initializer.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

/**
 * The signature algorithms extension.
 */
public class TElSignatureAlgorithmsSSLExtension extends TElCustomSSLExtension
{
    int[] FHashAlgorithms;
    int[] FSigAlgorithms;
    /**
     * Fixed tables filled once by ArrayHelper in the static block; enableAllSupported reads 14
     * entries from each byte table or 16 from the int table, matching their sizes.
     */
    static byte[] enableAllSupportedTLS10HashAlgs = new byte[14];
    static byte[] enableAllSupportedTLS10SigAlgs = new byte[14];
    static int[] enableAllSupportedTLS13Algs = new int[16];

	static
	{
		ArrayHelper.fillBytes(14, "", enableAllSupportedTLS10HashAlgs);
		ArrayHelper.fillBytes(14, "", enableAllSupportedTLS10SigAlgs);
		ArrayHelper.fillInts("", enableAllSupportedTLS13Algs, 16);
		fpc_init_typed_consts_helper();
	}

	@Override
	public EnumSet getTLS13SupportedDispositions() 
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet dispositions = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\u8800"); // ClientHello, CertificateRequest (RFC 8446, 4.2)
		result.clear();
		result.addAll(dispositions);
		return result;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{
		// holder arrays pass the fields by reference
		int[][] tmpHolder = new int[1][];
		ArrayHelper.initHolder(tmpHolder, 0);
		tmpHolder[0] = FHashAlgorithms;
		SBUtils.releaseArray(tmpHolder);
		FHashAlgorithms = tmpHolder[0];
		
		tmpHolder = new int[1][];
		ArrayHelper.initHolder(tmpHolder, 0);
		tmpHolder[0] = FSigAlgorithms;
		SBUtils.releaseArray(tmpHolder);
		FSigAlgorithms = tmpHolder[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension extension) throws EConvertError
	{
		if (!(extension instanceof TElSignatureAlgorithmsSSLExtension))
		{
			throw new EConvertError("");
		}

		super.assign(extension);
		TElSignatureAlgorithmsSSLExtension ext = (TElSignatureAlgorithmsSSLExtension)extension;

		// Both arrays take the source's lengths and are filled by one loop bounded by the hash
		// count, which relies on the source's two arrays having equal length.
		FHashAlgorithms = (int[]) ArrayHelper.resize(FHashAlgorithms, new int[ext.FHashAlgorithms != null ? ext.FHashAlgorithms.length : 0], false, true);
		FSigAlgorithms = (int[]) ArrayHelper.resize(FSigAlgorithms, new int[ext.FSigAlgorithms != null ? ext.FSigAlgorithms.length : 0], false, true);

		int tempVar = 0;
		int i = -1;
		tempVar = (FHashAlgorithms != null ? FHashAlgorithms.length : 0) - 1;
		while (tempVar > i)
		{
			i++;
			FHashAlgorithms[i] = ext.FHashAlgorithms[i];
			FSigAlgorithms[i] = ext.FSigAlgorithms[i];
		}
	}

	@Override
	public void clear() 
	{
		// After clear, getCount is 0 and getExtensionData gives only the two zero length bytes.
		FHashAlgorithms = new int[0];
		FSigAlgorithms = new int[0];
	}

	public final void enableAllSupported(boolean forTLS13) 
	{
		int i = 0;

		// setCount runs first so both arrays have room. The do-while then writes indexes 0 to 13,
		// masking each signed table byte to 0..255, or indexes 0 to 15 through setTLS13Algorithm,
		// which splits each code.
		if (!forTLS13)
		{
			setCount(14);
			do
			{
				setHashAlgorithm(i, enableAllSupportedTLS10HashAlgs[i] & 0xff);
				setSigAlgorithm(i, enableAllSupportedTLS10SigAlgs[i] & 0xff);
				i++;
			}
			while (i <= 13);
		}
		else
		{
			setCount(16);
			do
			{
				setTLS13Algorithm(i, enableAllSupportedTLS13Algs[i]);
				i++;
			}
			while (i <= 15);
		}
	}


	/**
	 * This property is used to indicate the number of hash- and sig-algorithms specified for the extension.
	 */
	public final int getCount()  {
		return FHashAlgorithms != null ? FHashAlgorithms.length : 0;
	}

	public final void setCount(int value) 
	{
		// Both arrays are resized together and only the slots beyond the old length are zeroed, so
		// shrinking writes nothing. Going from 2 to 4 entries, the loop starts with i = 1 and
		// zeroes indexes 2 and 3.
		int len = FHashAlgorithms != null ? FHashAlgorithms.length : 0;
		FHashAlgorithms = (int[]) ArrayHelper.resize(FHashAlgorithms, new int[value], false, true);
		FSigAlgorithms = (int[]) ArrayHelper.resize(FSigAlgorithms, new int[value], false, true);

		int tempVar = 0;
		int i = len - 1;

		tempVar = value - 1;
		while (tempVar > i)
		{
			i++;
			FHashAlgorithms[i] = 0;
			FSigAlgorithms[i] = 0;
		}
	}

	@Override
	public byte[] getExtensionData() 
	{
		byte[] emptyArray = new byte[0];

		int dlen = FHashAlgorithms != null ? FHashAlgorithms.length : 0;

		// The body is 2 * count + 2 bytes and the prefix stores 2 * count, so with 3 entries the
		// array is 8 bytes long and begins 0x00 0x06. Only the low byte of each stored int is
		// written, hash byte first.
		byte[] result = (byte[]) ArrayHelper.resize(emptyArray, new byte[(dlen << 1) + 2], false, true);
		dlen = (dlen << 1);

		result[0] = (byte)((dlen >>> 8) & 0xff);
		result[1] = (byte)(dlen & 0xff);

		int tempVar = 0;
		int i = -1;
		int r = 2;

		tempVar = (dlen >>> 1) - 1;
		while (tempVar > i)
		{
			i++;
			result[r] = (byte)(FHashAlgorithms[i] & 0xff);
			result[r + 1] = (byte)(FSigAlgorithms[i] & 0xff);
			r += 2;
		}

		return result;
	}



	@Override
	public int getExtensionType() 
	{
		return 13;
	}

	/**
	 * Only the array's own bounds apply: idx must be below getCount(), so call setCount or
	 * enableAllSupported first. The same holds for the other indexed getters and setters.
	 */
	public final int getHashAlgorithm(int idx) 
	{
		return FHashAlgorithms[idx];
	}

	public final int getSigAlgorithm(int idx) 
	{
		return FSigAlgorithms[idx];
	}

	/**
	 * Indicates if this extension is supported by TLS 1.0
	 */
	@Override
	public boolean getSupportedByTLS10()  {
		return true;
	}

	/**
	 * Indicates if this extension is supported by TLS 1.3
	 */
	@Override
	public boolean getSupportedByTLS13()  {
		return true;
	}

	public final int getTLS13Algorithm(int idx) 
	{
		// Combines the entry into one 16-bit code with the hash byte high, so hash 1 and signature
		// 2 give 0x0102. This holds for entries that fit in one byte, as setTLS13Algorithm and
		// setExtensionData store them.
		return (FHashAlgorithms[idx] << 8) | FSigAlgorithms[idx];
	}

	/**
	 * Indicates if this extension is allowed to be used in the Hello Retry Request handshake in TLS 1.3.
	 */
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest()  {
		return false;
	}

	/**
	 * Specifies what TLS 1.3 messages the extension can be present in
	 */
	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()  {
		return TSBSSLExtensionDisposition.tedClientHello;
	}

	public final void setHashAlgorithm(int index, int value) 
	{
		FHashAlgorithms[index] = value;
	}

	public final void setSigAlgorithm(int index, int value) 
	{
		FSigAlgorithms[index] = value;
	}

	@Override
	public void setExtensionData(byte[] Value) 
	{
		super.setExtensionData(Value);
		int l = 0;
		int r = 0;
		int p = 0;
		
		// Missing or too-short input leaves no entries.
		if (Value == null || Value.length < 2 )
		{
			FHashAlgorithms = new int[0];
			FSigAlgorithms = new int[0];
		}
		else
		{

			l = ((Value[0] & 0xff) << 8) | (Value[1] & 0xff);
			// A declared length beyond the bytes present yields no entries, and an odd length
			// drops its last byte: prefix 0x00 0x05 over the five bytes a b c d e gives the pairs
			// (a, b) and (c, d).
			if (Value.length - 2 < l)
			{
				l = 0;
			}
			if ((l & 1) == 1)
				l--;

			FHashAlgorithms = (int[]) ArrayHelper.resize(FHashAlgorithms, new int[(l >>> 1)], false, true);
			FSigAlgorithms = (int[]) ArrayHelper.resize(FSigAlgorithms, new int[(l >>> 1)], false, true);
			r = 0;
			p = 2;
			while (l > 0)
			{
				FHashAlgorithms[r] = (Value[p] & 0xff);
				FSigAlgorithms[r] = (Value[p + 1] & 0xff);
				p += 2;
				l -= 2;
				r++;
			}
		}
	}

	public final void setTLS13Algorithm(int idx, int value) 
	{
		// Splits a 16-bit code back into its two bytes, so 0x0102 stores hash 1 and signature 2;
		// any bits above the low 16 are dropped.
		FHashAlgorithms[idx] = ((value >>> 8) & 0xff);
		FSigAlgorithms[idx] = (value & 0xff);
	}

	@Override
	public void setExtensionType(int value) 
	{

	}
}
