/*
 * Encrypts and decrypts one 128-bit block with Serpent. expandKey must run first: it fills a
 * caller-allocated int[33][4] with the 33 round keys. encryptBlock and decryptBlock then read the
 * block from four one-element int arrays and overwrite them with the result. Decryption applies
 * the same keys in reverse order, using the inverse S-boxes and inverseTransform.
 */
package obnorix.Base;

/**
 * Serpent with 128-, 192- and 256-bit keys: 32 rounds over the block's four little-endian
 * words, with the S-boxes applied bit-slice by bit-slice. The expanded key holds the 33 round
 * keys.
 */
public final class SBSerpent
{
	static final int[][] SBOX = {
		{3, 8, 15, 1, 10, 6, 5, 11, 14, 13, 4, 2, 7, 0, 9, 12},
		{15, 12, 2, 7, 9, 0, 5, 10, 1, 11, 14, 8, 6, 13, 3, 4},
		{8, 6, 7, 9, 3, 12, 10, 15, 13, 1, 14, 4, 0, 11, 5, 2},
		{0, 15, 11, 8, 12, 9, 6, 3, 13, 1, 2, 4, 10, 7, 5, 14},
		{1, 15, 8, 3, 12, 0, 11, 6, 2, 5, 4, 10, 9, 14, 7, 13},
		{15, 5, 2, 11, 4, 10, 9, 12, 0, 3, 14, 8, 13, 6, 7, 1},
		{7, 2, 12, 5, 8, 4, 6, 11, 14, 9, 1, 15, 13, 3, 10, 0},
		{1, 13, 15, 0, 14, 8, 2, 11, 7, 4, 12, 10, 9, 3, 5, 6}
	};
	/**
	 * The static block builds each row by swapping index and value, so every SBOX row must hold
	 * each value 0..15 exactly once; decryptBlock uses these rows.
	 */
	static final int[][] SBOX_INV = new int[8][16];

	static
	{
		for (int s = 0; s < 8; s++)
			for (int x = 0; x < 16; x++)
				SBOX_INV[s][SBOX[s][x]] = x;
	}

	/**
	 * Applies the 4-bit S-box to each of the 32 bit columns of the four words.
	 */
	static void sbox(int[] s, int[] w)
	{
		int o0 = 0, o1 = 0, o2 = 0, o3 = 0;
		for (int j = 0; j < 32; j++)
		{
			// Bit j of words 0..3 forms the 4-bit index, with word 0 lowest. If bit 5 is set only
			// in w[0] and w[2], the index is 5 and SBOX[0][5] is 6, so bit 5 ends up set in o1 and
			// o2.
			int v = s[(w[0] >>> j & 1) | (w[1] >>> j & 1) << 1 | (w[2] >>> j & 1) << 2 | (w[3] >>> j & 1) << 3];
			o0 |= (v & 1) << j;
			o1 |= (v >>> 1 & 1) << j;
			o2 |= (v >>> 2 & 1) << j;
			o3 |= (v >>> 3 & 1) << j;
		}
		w[0] = o0;
		w[1] = o1;
		w[2] = o2;
		w[3] = o3;
	}

	static void transform(int[] x)
	{
		x[0] = Integer.rotateLeft(x[0], 13);
		x[2] = Integer.rotateLeft(x[2], 3);
		x[1] ^= x[0] ^ x[2];
		x[3] ^= x[2] ^ (x[0] << 3);
		x[1] = Integer.rotateLeft(x[1], 1);
		x[3] = Integer.rotateLeft(x[3], 7);
		x[0] ^= x[1] ^ x[3];
		x[2] ^= x[3] ^ (x[1] << 7);
		x[0] = Integer.rotateLeft(x[0], 5);
		x[2] = Integer.rotateLeft(x[2], 22);
	}

	/**
	 * Undoes transform by running its steps backwards with right rotations. Each XOR step reverses
	 * itself because the words it reads still hold the values they had at the matching forward
	 * step.
	 */
	static void inverseTransform(int[] x)
	{
		x[2] = Integer.rotateRight(x[2], 22);
		x[0] = Integer.rotateRight(x[0], 5);
		x[2] ^= x[3] ^ (x[1] << 7);
		x[0] ^= x[1] ^ x[3];
		x[3] = Integer.rotateRight(x[3], 7);
		x[1] = Integer.rotateRight(x[1], 1);
		x[3] ^= x[2] ^ (x[0] << 3);
		x[1] ^= x[0] ^ x[2];
		x[2] = Integer.rotateRight(x[2], 3);
		x[0] = Integer.rotateRight(x[0], 13);
	}

	static void addKey(int[] x, int[] k)
	{
		for (int i = 0; i < 4; i++)
			x[i] ^= k[i];
	}

	/**
	 * Fills the 33 round keys from a key of up to 32 bytes, padded with one set bit.
	 */
	public static void expandKey(byte[] key, int[][] expandedKey)
	{
		int[] w = new int[140];
		byte[] padded = new byte[32];
		// A key longer than 32 bytes makes this copy throw. A shorter key is followed by one 1
		// byte: a 16-byte key gets padded[16] = 1, then zeros.
		System.arraycopy(key, 0, padded, 0, key.length);
		if (key.length < 32)
			padded[key.length] = 1;
		for (int i = 0; i < 8; i++)
			w[i] = (padded[4 * i] & 255) | (padded[4 * i + 1] & 255) << 8 | (padded[4 * i + 2] & 255) << 16 | (padded[4 * i + 3] & 255) << 24;
		for (int i = 8; i < 140; i++)
			w[i] = Integer.rotateLeft(w[i - 8] ^ w[i - 5] ^ w[i - 3] ^ w[i - 1] ^ 0x9e3779b9 ^ (i - 8), 11);
		for (int r = 0; r < 33; r++)
		{
			int[] k = expandedKey[r];
			System.arraycopy(w, 8 + 4 * r, k, 0, 4);
			// Round key r passes through S-box (35 - r) % 8, so key 0 uses SBOX[3], key 3 uses
			// SBOX[0] and key 4 uses SBOX[7].
			sbox(SBOX[(35 - r) % 8], k);
		}
	}

	public static void encryptBlock(int[] b0, int[] b1, int[] b2, int[] b3, int[][] key)
	{
		int[] x = {b0[0], b1[0], b2[0], b3[0]};
		for (int r = 0; r < 32; r++)
		{
			addKey(x, key[r]);
			sbox(SBOX[r % 8], x);
			// The last round skips transform; key[32] is added after the loop instead.
			if (r < 31)
				transform(x);
		}
		addKey(x, key[32]);
		b0[0] = x[0];
		b1[0] = x[1];
		b2[0] = x[2];
		b3[0] = x[3];
	}

	public static void decryptBlock(int[] b0, int[] b1, int[] b2, int[] b3, int[][] key)
	{
		int[] x = {b0[0], b1[0], b2[0], b3[0]};
		addKey(x, key[32]);
		for (int r = 31; r >= 0; r--)
		{
			if (r < 31)
				inverseTransform(x);
			sbox(SBOX_INV[r % 8], x);
			addKey(x, key[r]);
		}
		b0[0] = x[0];
		b1[0] = x[1];
		b2[0] = x[2];
		b3[0] = x[3];
	}
}
