/*
 * Encrypts and decrypts one 128-bit block with Twofish. expandKey, called first, derives the 40
 * subkeys through h and fills four 256-entry byte tables from the RS-derived words, so g needs
 * only lookups and the MDS multiply. encryptBlock whitens the block, runs 16 Feistel rounds and
 * whitens again, working on four one-element int arrays in place. decryptBlock reverses these
 * steps with the same key.
 */
package obnorix.Base;

/**
 * Twofish with 128-, 192- and 256-bit keys over the block's four little-endian words. The
 * expanded key holds the 40 subkeys, the S-box key words, and the four key-dependent byte
 * substitutions that g feeds through the MDS matrix.
 */
public final class SBTwofish
{
	static final int[][] Q_NIBBLES = {
		{8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4},
		{14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
		{11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1},
		{13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10},
		{2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5},
		{1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
		{4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15},
		{11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}
	};
	static final int[][] MDS = {
		{0x01, 0xef, 0x5b, 0x5b}, {0x5b, 0xef, 0xef, 0x01}, {0xef, 0x5b, 0x01, 0xef}, {0xef, 0x01, 0xef, 0x5b}
	};
	static final int[][] RS = {
		{0x01, 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e},
		{0xa4, 0x56, 0x82, 0xf3, 0x1e, 0xc6, 0x68, 0xe5},
		{0x02, 0xa1, 0xfc, 0xc1, 0x47, 0xae, 0x3d, 0x19},
		{0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e, 0x03}
	};
	/**
	 * The permutations q0 and q1.
	 */
	static final int[][] Q = new int[2][256];

	/**
	 * Each q is built from two rounds of nibble tables: rows 0..3 give q0 and rows 4..7 give q1.
	 * The result takes its high nibble from b.
	 */
	static
	{
		for (int q = 0; q < 2; q++)
			for (int x = 0; x < 256; x++)
			{
				int a = x >>> 4, b = x & 15;
				for (int step = 0; step < 2; step++)
				{
					int a1 = a ^ b;
					// Rotates b right by one bit within 4 bits and adds 8 times a's low bit; the
					// final mask drops anything above bit 3.
					int b1 = (a ^ ((b >>> 1) | (b << 3)) ^ (8 * a)) & 15;
					a = Q_NIBBLES[q * 4 + step * 2][a1];
					b = Q_NIBBLES[q * 4 + step * 2 + 1][b1];
				}
				Q[q][x] = b << 4 | a;
			}
	}

	/**
	 * Multiplies in GF(2^8) by shift-and-add, reducing by poly whenever bit 8 is set, so a must
	 * start below 0x100. For example, gfMul(0x80, 2, 0x169) shifts 0x80 to 0x100, then XORs it
	 * with poly to get 0x69.
	 */
	static int gfMul(int a, int b, int poly)
	{
		int r = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				r ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= poly;
			b >>>= 1;
		}
		return r;
	}

	/**
	 * Byte i of the result is row i of MDS times (y0..y3), so mds(1, 0, 0, 0) returns column 0,
	 * 0xefef5b01.
	 */
	static int mds(int y0, int y1, int y2, int y3)
	{
		int[] y = {y0, y1, y2, y3};
		int z = 0;
		for (int i = 0; i < 4; i++)
		{
			int v = 0;
			for (int j = 0; j < 4; j++)
				v ^= gfMul(MDS[i][j], y[j], 0x169);
			z |= v << (8 * i);
		}
		return z;
	}

	/**
	 * The byte substitution of h for byte position j: the q permutations interleaved with the
	 * bytes of the list words l (l[0] applied last).
	 */
	static int hByte(int j, int x, int[] l)
	{
		int k = l.length;
		// q order per position for the optional fourth and third stages, then the fixed three
		int[] q4 = {1, 0, 0, 1}, q3 = {1, 1, 0, 0}, q2 = {0, 1, 0, 1}, q1 = {0, 0, 1, 1}, q0 = {1, 0, 1, 0};
		if (k == 4)
			x = Q[q4[j]][x] ^ (l[3] >>> (8 * j) & 255);
		if (k >= 3)
			x = Q[q3[j]][x] ^ (l[2] >>> (8 * j) & 255);
		x = Q[q2[j]][x] ^ (l[1] >>> (8 * j) & 255);
		x = Q[q1[j]][x] ^ (l[0] >>> (8 * j) & 255);
		return Q[q0[j]][x];
	}

	static int h(int x, int[] l)
	{
		return mds(hByte(0, x & 255, l), hByte(1, x >>> 8 & 255, l), hByte(2, x >>> 16 & 255, l), hByte(3, x >>> 24, l));
	}

	static int g(TTwofishExpandedKey key, int x)
	{
		return mds(key.SBox0[x & 255] & 255, key.SBox1[x >>> 8 & 255] & 255, key.SBox2[x >>> 16 & 255] & 255, key.SBox3[x >>> 24] & 255);
	}

	static int leInt(byte[] b, int at)
	{
		return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
	}

	public static void expandKey(byte[] key, TTwofishExpandedKey expandedKey)
	{
		// The key must be 16, 24 or 32 bytes, giving k = 2, 3 or 4. hByte always reads l[1], so k
		// must be at least 2.
		int k = key.length / 8;
		int[] me = new int[k], mo = new int[k], s = new int[k];
		for (int i = 0; i < k; i++)
		{
			me[i] = leInt(key, 8 * i);
			mo[i] = leInt(key, 8 * i + 4);
			int word = 0;
			for (int r = 0; r < 4; r++)
			{
				int v = 0;
				for (int c = 0; c < 8; c++)
					v ^= gfMul(RS[r][c], key[8 * i + c] & 255, 0x14d);
				word |= v << (8 * r);
			}
			// S holds the words in reverse order
			s[k - 1 - i] = word;
		}
		for (int i = 0; i < 20; i++)
		{
			// Subkey pair i feeds h the byte 2i in all four positions for the even words (pair 1:
			// 0x02020202) and 2i + 1 for the odd words (0x03030303).
			int a = h(0x02020202 * i, me);
			int b = Integer.rotateLeft(h(0x02020202 * i + 0x01010101, mo), 8);
			expandedKey.ExpandedKey[2 * i] = a + b;
			expandedKey.ExpandedKey[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		expandedKey.KeyLen = key.length;
		for (int i = 0; i < 4; i++)
			expandedKey.SBoxKey[i] = i < k ? s[i] : 0;
		// Running every byte value through hByte with s here lets g skip the key-dependent q
		// stages on each call.
		byte[][] boxes = {expandedKey.SBox0, expandedKey.SBox1, expandedKey.SBox2, expandedKey.SBox3};
		for (int j = 0; j < 4; j++)
			for (int x = 0; x < 256; x++)
				boxes[j][x] = (byte) hByte(j, x, s);
	}

	public static void encryptBlock(TTwofishExpandedKey key, int[] i0, int[] i1, int[] i2, int[] i3)
	{
		int[] k = key.ExpandedKey;
		int r0 = i0[0] ^ k[0], r1 = i1[0] ^ k[1], r2 = i2[0] ^ k[2], r3 = i3[0] ^ k[3];
		for (int r = 0; r < 16; r++)
		{
			int t0 = g(key, r0);
			int t1 = g(key, Integer.rotateLeft(r1, 8));
			// Only r2 and r3 change in a round; the lines below swap the halves, so the next round
			// feeds the new r0 and r1 to g.
			r2 = Integer.rotateRight(r2 ^ (t0 + t1 + k[2 * r + 8]), 1);
			r3 = Integer.rotateLeft(r3, 1) ^ (t0 + 2 * t1 + k[2 * r + 9]);
			int a = r0, b = r1;
			r0 = r2;
			r1 = r3;
			r2 = a;
			r3 = b;
		}
		// The final swap is undone here: the output takes r2, r3, r0, r1, whitened with subkeys
		// 4..7.
		i0[0] = r2 ^ k[4];
		i1[0] = r3 ^ k[5];
		i2[0] = r0 ^ k[6];
		i3[0] = r1 ^ k[7];
	}

	public static void decryptBlock(TTwofishExpandedKey key, int[] i0, int[] i1, int[] i2, int[] i3)
	{
		int[] k = key.ExpandedKey;
		int r2 = i0[0] ^ k[4], r3 = i1[0] ^ k[5], r0 = i2[0] ^ k[6], r1 = i3[0] ^ k[7];
		for (int r = 15; r >= 0; r--)
		{
			// Each decryption round first undoes the swap, then inverts the round: r2 is rotated
			// left before its XOR and r3 right after, mirroring encryption.
			int a = r2, b = r3;
			r2 = r0;
			r3 = r1;
			r0 = a;
			r1 = b;
			int t0 = g(key, r0);
			int t1 = g(key, Integer.rotateLeft(r1, 8));
			r2 = Integer.rotateLeft(r2, 1) ^ (t0 + t1 + k[2 * r + 8]);
			r3 = Integer.rotateRight(r3 ^ (t0 + 2 * t1 + k[2 * r + 9]), 1);
		}
		i0[0] = r0 ^ k[0];
		i1[0] = r1 ^ k[1];
		i2[0] = r2 ^ k[2];
		i3[0] = r3 ^ k[3];
	}
}
