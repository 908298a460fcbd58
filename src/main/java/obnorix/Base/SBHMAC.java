package obnorix.Base;

/**
 * Keyed-hash message authentication (RFC 2104) over the library's own digests.
 */
public final class SBHMAC
{
	/** HMAC-MD5 of the first size bytes of buffer under key. */
	public static final TMessageDigest128 hashMACMD5(byte[] buffer, int size, byte[] key)
	{
		byte[] k = key == null ? new byte[0] : key;
		if (k.length > 64)
			k = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(k, k.length));
		byte[] inner = new byte[64 + size];
		byte[] outer = new byte[64 + 16];
		for (int i = 0; i < 64; i++)
		{
			byte kb = i < k.length ? k[i] : 0;
			inner[i] = (byte)(kb ^ 0x36);
			outer[i] = (byte)(kb ^ 0x5c);
		}
		if (size > 0)
			System.arraycopy(buffer, 0, inner, 64, size);
		byte[] innerHash = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(inner, inner.length));
		System.arraycopy(innerHash, 0, outer, 64, 16);
		return SBMD.hashMD5(outer, outer.length);
	}
}
