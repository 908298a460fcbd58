/*
 * Runs the Camellia block cipher. The key schedule derives KA and, for keys longer than 16 bytes,
 * KB, then cuts subkeys from rotated copies of KL, KR, KA and KB as per-size tables list them.
 * encryptBlock runs Feistel rounds of the F-function with an FL/FL-inverse layer between each six
 * rounds and whitening at both ends. Decryption uses the same routine over the reordered schedule
 * that expandKeyForDecryption builds.
 */
package obnorix.Base;

/**
 * Camellia (RFC 3713) with 128-, 192- and 256-bit keys. The expanded key holds the round
 * subkeys K, the FL subkeys KE and the whitening subkeys KW, each as high and low words; the
 * decryption schedule stores them in reverse order so encryptBlock serves both directions. The
 * block comes as the built-in ciphers' little-endian words.
 */
public final class SBCamellia
{
	/**
	 * Camellia's s1, indexed by an unsigned byte; sbox derives s2 to s4 from it.
	 */
	static final int[] SBOX1 = {
		0x70, 0x82, 0x2c, 0xec, 0xb3, 0x27, 0xc0, 0xe5, 0xe4, 0x85, 0x57, 0x35, 0xea, 0x0c, 0xae, 0x41,
		0x23, 0xef, 0x6b, 0x93, 0x45, 0x19, 0xa5, 0x21, 0xed, 0x0e, 0x4f, 0x4e, 0x1d, 0x65, 0x92, 0xbd,
		0x86, 0xb8, 0xaf, 0x8f, 0x7c, 0xeb, 0x1f, 0xce, 0x3e, 0x30, 0xdc, 0x5f, 0x5e, 0xc5, 0x0b, 0x1a,
		0xa6, 0xe1, 0x39, 0xca, 0xd5, 0x47, 0x5d, 0x3d, 0xd9, 0x01, 0x5a, 0xd6, 0x51, 0x56, 0x6c, 0x4d,
		0x8b, 0x0d, 0x9a, 0x66, 0xfb, 0xcc, 0xb0, 0x2d, 0x74, 0x12, 0x2b, 0x20, 0xf0, 0xb1, 0x84, 0x99,
		0xdf, 0x4c, 0xcb, 0xc2, 0x34, 0x7e, 0x76, 0x05, 0x6d, 0xb7, 0xa9, 0x31, 0xd1, 0x17, 0x04, 0xd7,
		0x14, 0x58, 0x3a, 0x61, 0xde, 0x1b, 0x11, 0x1c, 0x32, 0x0f, 0x9c, 0x16, 0x53, 0x18, 0xf2, 0x22,
		0xfe, 0x44, 0xcf, 0xb2, 0xc3, 0xb5, 0x7a, 0x91, 0x24, 0x08, 0xe8, 0xa8, 0x60, 0xfc, 0x69, 0x50,
		0xaa, 0xd0, 0xa0, 0x7d, 0xa1, 0x89, 0x62, 0x97, 0x54, 0x5b, 0x1e, 0x95, 0xe0, 0xff, 0x64, 0xd2,
		0x10, 0xc4, 0x00, 0x48, 0xa3, 0xf7, 0x75, 0xdb, 0x8a, 0x03, 0xe6, 0xda, 0x09, 0x3f, 0xdd, 0x94,
		0x87, 0x5c, 0x83, 0x02, 0xcd, 0x4a, 0x90, 0x33, 0x73, 0x67, 0xf6, 0xf3, 0x9d, 0x7f, 0xbf, 0xe2,
		0x52, 0x9b, 0xd8, 0x26, 0xc8, 0x37, 0xc6, 0x3b, 0x81, 0x96, 0x6f, 0x4b, 0x13, 0xbe, 0x63, 0x2e,
		0xe9, 0x79, 0xa7, 0x8c, 0x9f, 0x6e, 0xbc, 0x8e, 0x29, 0xf5, 0xf9, 0xb6, 0x2f, 0xfd, 0xb4, 0x59,
		0x78, 0x98, 0x06, 0x6a, 0xe7, 0x46, 0x71, 0xba, 0xd4, 0x25, 0xab, 0x42, 0x88, 0xa2, 0x8d, 0xfa,
		0x72, 0x07, 0xb9, 0x55, 0xf8, 0xee, 0xac, 0x0a, 0x36, 0x49, 0x2a, 0x68, 0x3c, 0x38, 0xf1, 0xa4,
		0x40, 0x28, 0xd3, 0x7b, 0xbb, 0xc9, 0x43, 0xc1, 0x15, 0xe3, 0xad, 0xf4, 0x77, 0xc7, 0x80, 0x9e
	};

	/**
	 * Key-schedule constants Sigma1 to Sigma6; KA uses the first four, KB the last two.
	 */
	static final long[] SIGMA = {
		0xa09e667f3bcc908bL, 0xb67ae8584caa73b2L, 0xc6ef372fe94f82beL,
		0x54ff53a5f1d36f1cL, 0x10e527fade682d1dL, 0xb05688c2b3e6c1fdL
	};

	/**
	 * s2 is s1 rotated left one bit, s3 is s1 rotated right one bit, and s4 is s1 applied to the
	 * input rotated left one bit.
	 */
	static int sbox(int which, int x)
	{
		switch (which)
		{
			case 1: return SBOX1[x];
			case 2: return ((SBOX1[x] << 1) | (SBOX1[x] >>> 7)) & 255;
			case 3: return ((SBOX1[x] << 7) | (SBOX1[x] >>> 1)) & 255;
			default: return SBOX1[((x << 1) | (x >>> 7)) & 255];
		}
	}

	/**
	 * Subkey XOR, then the S-layer over bytes from the high end through s1, s2, s3, s4, s2, s3,
	 * s4, s1, then the P-function's XOR mixing.
	 */
	static long f(long in, long k)
	{
		long x = in ^ k;
		int t1 = sbox(1, (int) (x >>> 56) & 255);
		int t2 = sbox(2, (int) (x >>> 48) & 255);
		int t3 = sbox(3, (int) (x >>> 40) & 255);
		int t4 = sbox(4, (int) (x >>> 32) & 255);
		int t5 = sbox(2, (int) (x >>> 24) & 255);
		int t6 = sbox(3, (int) (x >>> 16) & 255);
		int t7 = sbox(4, (int) (x >>> 8) & 255);
		int t8 = sbox(1, (int) x & 255);
		long y1 = t1 ^ t3 ^ t4 ^ t6 ^ t7 ^ t8;
		long y2 = t1 ^ t2 ^ t4 ^ t5 ^ t7 ^ t8;
		long y3 = t1 ^ t2 ^ t3 ^ t5 ^ t6 ^ t8;
		long y4 = t2 ^ t3 ^ t4 ^ t5 ^ t6 ^ t7;
		long y5 = t1 ^ t2 ^ t6 ^ t7 ^ t8;
		long y6 = t2 ^ t3 ^ t5 ^ t7 ^ t8;
		long y7 = t3 ^ t4 ^ t5 ^ t6 ^ t8;
		long y8 = t1 ^ t4 ^ t5 ^ t6 ^ t7;
		return y1 << 56 | y2 << 48 | y3 << 40 | y4 << 32 | y5 << 24 | y6 << 16 | y7 << 8 | y8;
	}

	/**
	 * The high 32 bits of k serve the AND-rotate step, the low 32 bits the OR step.
	 */
	static long fl(long in, long k)
	{
		int x1 = (int) (in >>> 32), x2 = (int) in;
		x2 ^= Integer.rotateLeft(x1 & (int) (k >>> 32), 1);
		x1 ^= (x2 | (int) k);
		return (long) x1 << 32 | (x2 & 0xffffffffL);
	}

	/**
	 * Runs the same two steps in reverse order, so flInv(fl(x, k), k) returns x.
	 */
	static long flInv(long in, long k)
	{
		int y1 = (int) (in >>> 32), y2 = (int) in;
		y1 ^= (y2 | (int) k);
		y2 ^= Integer.rotateLeft(y1 & (int) (k >>> 32), 1);
		return (long) y1 << 32 | (y2 & 0xffffffffL);
	}

	static long get(int[] pair)
	{
		return (long) pair[0] << 32 | (pair[1] & 0xffffffffL);
	}

	static void set(int[] pair, long v)
	{
		pair[0] = (int) (v >>> 32);
		pair[1] = (int) v;
	}

	/**
	 * The 64-bit half (0 high, 1 low) of the 128-bit value hi:lo rotated left by n bits.
	 */
	static long rot(long hi, long lo, int n, int half)
	{
		// Rotations of 64 bits or more swap the halves and then rotate by the remainder: 111
		// becomes a swap followed by 47.
		if (n >= 64)
		{
			long t = hi;
			hi = lo;
			lo = t;
			n -= 64;
		}
		// Skipped for n = 0 because Java masks long shift counts to six bits, so lo >>> 64 would
		// yield lo rather than 0.
		if (n != 0)
		{
			long h = hi << n | lo >>> (64 - n);
			lo = lo << n | hi >>> (64 - n);
			hi = h;
		}
		return half == 0 ? hi : lo;
	}

	static long beLong(byte[] b, int at)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = v << 8 | (b[at + i] & 255);
		return v;
	}

	/**
	 * Subkeys in the order of encryption: K[0..17] (or [0..23] for longer keys), KE[0..3]
	 * (or [0..5]) and KW[0..3].
	 */
	public static void expandKeyForEncryption(byte[] key, TSBCamelliaExpandedKey expandedKey)
	{
		int len = key.length;
		// KL is the first 16 key bytes, read big-endian; KR stays zero for 16-byte keys.
		long kl0 = beLong(key, 0), kl1 = beLong(key, 8);
		long kr0 = 0, kr1 = 0;
		if (len == 24)
		{
			kr0 = beLong(key, 16);
			// A 24-byte key fills KR's right half with the complement of its left half.
			kr1 = ~kr0;
		}
		else if (len == 32)
		{
			kr0 = beLong(key, 16);
			kr1 = beLong(key, 24);
		}
		// KA: KL XOR KR goes through two F rounds with Sigma1 and Sigma2, is XORed with KL again,
		// then goes through two more rounds with Sigma3 and Sigma4.
		long d1 = kl0 ^ kr0, d2 = kl1 ^ kr1;
		d2 ^= f(d1, SIGMA[0]);
		d1 ^= f(d2, SIGMA[1]);
		d1 ^= kl0;
		d2 ^= kl1;
		d2 ^= f(d1, SIGMA[2]);
		d1 ^= f(d2, SIGMA[3]);
		long ka0 = d1, ka1 = d2;
		long[][] src;
		// each entry: key (0 KL, 1 KR, 2 KA, 3 KB), rotation, half
		int[][] k, ke, kw;
		if (len <= 16)
		{
			src = new long[][] {{kl0, kl1}, {kr0, kr1}, {ka0, ka1}};
			// For example, {2, 111, 0} takes KA rotated left by 111, which is a swap followed by
			// 47, and keeps the high half.
			kw = new int[][] {{0, 0, 0}, {0, 0, 1}, {2, 111, 0}, {2, 111, 1}};
			k = new int[][] {{2, 0, 0}, {2, 0, 1}, {0, 15, 0}, {0, 15, 1}, {2, 15, 0}, {2, 15, 1},
				{0, 45, 0}, {0, 45, 1}, {2, 45, 0}, {0, 60, 1}, {2, 60, 0}, {2, 60, 1},
				{0, 94, 0}, {0, 94, 1}, {2, 94, 0}, {2, 94, 1}, {0, 111, 0}, {0, 111, 1}};
			ke = new int[][] {{2, 30, 0}, {2, 30, 1}, {0, 77, 0}, {0, 77, 1}};
		}
		else
		{
			// KB: KA XOR KR goes through two F rounds with Sigma5 and Sigma6.
			d1 = ka0 ^ kr0;
			d2 = ka1 ^ kr1;
			d2 ^= f(d1, SIGMA[4]);
			d1 ^= f(d2, SIGMA[5]);
			src = new long[][] {{kl0, kl1}, {kr0, kr1}, {ka0, ka1}, {d1, d2}};
			kw = new int[][] {{0, 0, 0}, {0, 0, 1}, {3, 111, 0}, {3, 111, 1}};
			k = new int[][] {{3, 0, 0}, {3, 0, 1}, {1, 15, 0}, {1, 15, 1}, {2, 15, 0}, {2, 15, 1},
				{3, 30, 0}, {3, 30, 1}, {0, 45, 0}, {0, 45, 1}, {2, 45, 0}, {2, 45, 1},
				{1, 60, 0}, {1, 60, 1}, {3, 60, 0}, {3, 60, 1}, {0, 77, 0}, {0, 77, 1},
				{1, 94, 0}, {1, 94, 1}, {2, 94, 0}, {2, 94, 1}, {0, 111, 0}, {0, 111, 1}};
			ke = new int[][] {{1, 30, 0}, {1, 30, 1}, {0, 60, 0}, {0, 60, 1}, {2, 77, 0}, {2, 77, 1}};
		}
		for (int i = 0; i < k.length; i++)
			set(expandedKey.K[i], rot(src[k[i][0]][0], src[k[i][0]][1], k[i][1], k[i][2]));
		for (int i = 0; i < ke.length; i++)
			set(expandedKey.KE[i], rot(src[ke[i][0]][0], src[ke[i][0]][1], ke[i][1], ke[i][2]));
		for (int i = 0; i < 4; i++)
			set(expandedKey.KW[i], rot(src[kw[i][0]][0], src[kw[i][0]][1], kw[i][1], kw[i][2]));
	}

	/**
	 * The encryption schedule in reverse: K and KE back to front, and the two whitening pairs
	 * swapped.
	 */
	public static void expandKeyForDecryption(byte[] key, TSBCamelliaExpandedKey expandedKey)
	{
		TSBCamelliaExpandedKey e = new TSBCamelliaExpandedKey();
		expandKeyForEncryption(key, e);
		int rounds = key.length <= 16 ? 18 : 24;
		int fls = key.length <= 16 ? 4 : 6;
		for (int i = 0; i < rounds; i++)
			set(expandedKey.K[i], get(e.K[rounds - 1 - i]));
		for (int i = 0; i < fls; i++)
			set(expandedKey.KE[i], get(e.KE[fls - 1 - i]));
		// Swaps KW0/KW1 with KW2/KW3, so encryption's output whitening becomes decryption's input
		// whitening.
		for (int i = 0; i < 4; i++)
			set(expandedKey.KW[i], get(e.KW[(i + 2) % 4]));
	}

	/**
	 * 18 rounds, or 24 when longKey is set, on the block held in x0..x3.
	 */
	public static void encryptBlock(int[] x0, int[] x1, int[] x2, int[] x3, TSBCamelliaExpandedKey key, boolean longKey)
	{
		// Byte-swapping turns the little-endian words into the big-endian halves D1 and D2.
		long d1 = (long) Integer.reverseBytes(x0[0]) << 32 | (Integer.reverseBytes(x1[0]) & 0xffffffffL);
		long d2 = (long) Integer.reverseBytes(x2[0]) << 32 | (Integer.reverseBytes(x3[0]) & 0xffffffffL);
		d1 ^= get(key.KW[0]);
		d2 ^= get(key.KW[1]);
		// longKey must match the schedule, since 24 rounds read K[0..23] and KE[0..5].
		int rounds = longKey ? 24 : 18;
		for (int i = 0; i < rounds; i += 2)
		{
			// FL layers come before rounds 7 and 13, and also before round 19 when there are 24
			// rounds; at i = 6 they use KE[0] and KE[1], and at i = 12 they use KE[2] and KE[3].
			if (i > 0 && i % 6 == 0)
			{
				d1 = fl(d1, get(key.KE[i / 3 - 2]));
				d2 = flInv(d2, get(key.KE[i / 3 - 1]));
			}
			d2 ^= f(d1, get(key.K[i]));
			d1 ^= f(d2, get(key.K[i + 1]));
		}
		d2 ^= get(key.KW[2]);
		d1 ^= get(key.KW[3]);
		// D2 goes out first, which is the final swap of halves, converted back to little-endian
		// words.
		x0[0] = Integer.reverseBytes((int) (d2 >>> 32));
		x1[0] = Integer.reverseBytes((int) d2);
		x2[0] = Integer.reverseBytes((int) (d1 >>> 32));
		x3[0] = Integer.reverseBytes((int) d1);
	}
}
