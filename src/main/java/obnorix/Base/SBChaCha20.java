package obnorix.Base;

/**
 * ChaCha20 and its Poly1305 AEAD. A 12-byte nonce takes a 32-bit block counter (RFC 8439), an
 * 8-byte nonce a 64-bit one (the original ChaCha20 and the OpenSSH and draft TLS AEADs). The
 * AEAD derives the Poly1305 key from block 0 and encrypts from block 1; its modes differ in the
 * data the tag covers:
 * pmDefault: AAD, padding to 16, ciphertext, padding to 16, both lengths as 64-bit LE;
 * pmOpenSSH: AAD and ciphertext only;
 * pmSSL: AAD, its 64-bit length, ciphertext, its 64-bit length.
 */
public final class SBChaCha20
{
	static int leInt(byte[] b, int at)
	{
		return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
	}

	static void quarterRound(int[] x, int a, int b, int c, int d)
	{
		x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	/**
	 * The 64-byte key stream block number counter.
	 */
	static byte[] block(byte[] key, byte[] nonce, long counter)
	{
		int[] s = new int[16];
		s[0] = 0x61707865;
		s[1] = 0x3320646e;
		s[2] = 0x79622d32;
		s[3] = 0x6b206574;
		for (int i = 0; i < 8; i++)
			s[4 + i] = leInt(key, 4 * i);
		s[12] = (int) counter;
		if (nonce.length == 12)
		{
			s[13] = leInt(nonce, 0);
			s[14] = leInt(nonce, 4);
			s[15] = leInt(nonce, 8);
		}
		else if (nonce.length == 8)
		{
			s[13] = (int) (counter >>> 32);
			s[14] = leInt(nonce, 0);
			s[15] = leInt(nonce, 4);
		}
		else
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int[] x = s.clone();
		for (int i = 0; i < 10; i++)
		{
			quarterRound(x, 0, 4, 8, 12);
			quarterRound(x, 1, 5, 9, 13);
			quarterRound(x, 2, 6, 10, 14);
			quarterRound(x, 3, 7, 11, 15);
			quarterRound(x, 0, 5, 10, 15);
			quarterRound(x, 1, 6, 11, 12);
			quarterRound(x, 2, 7, 8, 13);
			quarterRound(x, 3, 4, 9, 14);
		}
		byte[] out = new byte[64];
		for (int i = 0; i < 16; i++)
		{
			int v = x[i] + s[i];
			out[4 * i] = (byte) v;
			out[4 * i + 1] = (byte) (v >>> 8);
			out[4 * i + 2] = (byte) (v >>> 16);
			out[4 * i + 3] = (byte) (v >>> 24);
		}
		return out;
	}

	/**
	 * The first count bytes of input xored with the key stream from block counter on.
	 */
	static byte[] xorStream(byte[] key, byte[] nonce, long counter, byte[] input, int count)
	{
		if (key == null || key.length != 32)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		byte[] out = new byte[count];
		for (int i = 0; i < count; i += 64)
		{
			byte[] ks = block(key, nonce, counter++);
			for (int j = 0; j < 64 && i + j < count; j++)
				out[i + j] = (byte) (input[i + j] ^ ks[j]);
		}
		return out;
	}

	public static byte[] chaCha20Encrypt(byte[] key, byte[] nonce, int counter, byte[] input, int count)
	{
		return xorStream(key, nonce, counter & 0xffffffffL, input, count);
	}

	public static byte[] chaCha20Decrypt(byte[] key, byte[] nonce, int counter, byte[] input, int count)
	{
		return xorStream(key, nonce, counter & 0xffffffffL, input, count);
	}

	static void appendLength(java.io.ByteArrayOutputStream out, long length)
	{
		for (int i = 0; i < 8; i++)
			out.write((int) (length >>> (8 * i)));
	}

	static byte[] tag(byte[] key, byte[] nonce, byte[] aad, byte[] cipherText, TSBPoly1305Mode mode)
	{
		byte[] polyKey = new byte[32];
		System.arraycopy(block(key, nonce, 0), 0, polyKey, 0, 32);
		if (aad == null)
			aad = new byte[0];
		java.io.ByteArrayOutputStream mac = new java.io.ByteArrayOutputStream();
		mac.write(aad, 0, aad.length);
		if (mode == TSBPoly1305Mode.pmSSL)
			appendLength(mac, aad.length);
		else if (mode != TSBPoly1305Mode.pmOpenSSH)
			mac.write(new byte[(16 - aad.length % 16) % 16], 0, (16 - aad.length % 16) % 16);
		mac.write(cipherText, 0, cipherText.length);
		if (mode == TSBPoly1305Mode.pmSSL)
			appendLength(mac, cipherText.length);
		else if (mode != TSBPoly1305Mode.pmOpenSSH)
		{
			mac.write(new byte[(16 - cipherText.length % 16) % 16], 0, (16 - cipherText.length % 16) % 16);
			appendLength(mac, aad.length);
			appendLength(mac, cipherText.length);
		}
		return SBPoly1305.generatePoly1305(polyKey, mac.toByteArray());
	}

	/**
	 * Returns the first count bytes of data encrypted, and writes the 16-byte tag into tag.
	 */
	public static byte[] aeadEncrypt(byte[] key, byte[] nonce, byte[] data, int count, byte[] aad, TSBPoly1305Mode mode, byte[] tag)
	{
		byte[] cipherText = xorStream(key, nonce, 1, data, count);
		System.arraycopy(tag(key, nonce, aad, cipherText, mode), 0, tag, 0, 16);
		return cipherText;
	}

	/**
	 * Checks the 16-byte tag over the first count bytes of data and only then decrypts them into
	 * output[0]; false when the tag does not match.
	 */
	public static boolean aeadDecrypt(byte[] key, byte[] nonce, byte[] data, int count, byte[] aad, byte[] tag, TSBPoly1305Mode mode, byte[][] output)
	{
		byte[] cipherText = new byte[count];
		System.arraycopy(data, 0, cipherText, 0, count);
		byte[] expected = tag(key, nonce, aad, cipherText, mode);
		if (tag == null || tag.length < 16)
			return false;
		int diff = 0;
		for (int i = 0; i < 16; i++)
			diff |= expected[i] ^ tag[i];
		if (diff != 0)
			return false;
		output[0] = xorStream(key, nonce, 1, cipherText, count);
		return true;
	}
}
