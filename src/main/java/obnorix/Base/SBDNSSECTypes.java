/*
 * Defines the DNSSEC status bytes, which are single-bit values that muxStatus combines, plus small
 * converters: streamToBuffer reads a stream's full length into a new array, and public-key
 * verification results map to numeric codes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBDNSSECTypes {
	static byte[] Bits;
	static byte[] NotBits;
	
	public static final byte dnsInsecure = 1;
	public static final byte dnsBogus = 4;
	public static final byte dnsIndeterminate = 2;
	public static final byte dnsSecure = 8;
	
	
	public static final byte[] streamToBuffer(TElStream stream) {
		byte[] ret = (byte [])ArrayHelper.copyOf(new byte[0], new byte[(int)(stream.getLength())], false, true);
		
		stream.read(ret,0,ret == null ? 0 : ret.length);
		return ret;
	}
	
	/**
	 * Ordinals 0 to 3 map to 0, 42776, 42775 and 42777; any other ordinal yields 0.
	 */
	public static final int verificationResultToDnsVerifyResult(TSBPublicKeyVerificationResult verificationResult) {
		int result = 0;
		
		TSBPublicKeyVerificationResult value = verificationResult;
		int ordinal = value.fpcOrdinal();
		if (ordinal == 0) {
			result = 0;
		} else if (ordinal == 1) {
			result = 42776;
		} else if (ordinal == 2) {
			result = 42775;
		} else if (ordinal == 3) {
			result = 42777;
		}
		
		return result;
	}
	
	static {
		// NSEC type bitmaps number bits from the most significant one (RFC 4034, 4.1.2).
		Bits = new byte[] { (byte)0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
		// Each entry is the bitwise complement of Bits at the same index.
		NotBits = new byte[] { 0x7f, (byte)0xbf, (byte)0xdf, (byte)0xef, (byte)0xf7, (byte)0xfb, (byte)0xfd, (byte)0xfe };
	}
}
