/*
 * Derives a key with scrypt: password and salt go through TElPKCS5PBE with an iteration count of 1
 * to fill p blocks of 128*r bytes. Each block is then scrambled by scryptROMix over a table of n
 * BlockMix states, and the mixed blocks become the salt of a second one-iteration derivation whose
 * output is returned. scryptROMix calls scryptBlockMix, which runs the Salsa20 core on each
 * 16-word chunk. The scratch arrays v, x and y are allocated once by scrypt, shared by every ROMix
 * call and released in finally blocks.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

// #uses "TElPKCS5PBE"
final public class SBScrypt
{
	/**
	 * Rotates a left by b bits within 32 bits; >>> brings the high bits in without sign extension,
	 * and the core only passes 7, 9, 13 and 18.
	 */
	public static final int rotl(ScryptVars scryptVars, int a, int b)
	{
		return (a << b) | (a >>> (32 - b));
	}

	/**
	 * Works on a copy, so input and output may be the same array, which scryptBlockMix relies on;
	 * the last step adds each original input word to its mixed word.
	 */
	public static final void salsa20_word_specification(int[] input, int[] output)
	{
		int[] x = new int[16];
		ScryptVars scryptVars = new ScryptVars();

		// Copy input
		for (int i = 0; i <= 15; i++)
			x[i] = input[i];

		// Salsa20 Core
		for (int i = 8; i >= 2; i -= 2)
		{
			// The loop runs for i = 8, 6, 4, 2, so four passes, each a column round here followed
			// by a row round, eight rounds in all.
			x[4] ^= rotl(scryptVars, x[0] + x[12], 7);
			x[8] ^= rotl(scryptVars, x[4] + x[0], 9);
			x[12] ^= rotl(scryptVars, x[8] + x[4], 13);
			x[0] ^= rotl(scryptVars, x[12] + x[8], 18);

			x[9] ^= rotl(scryptVars, x[5] + x[1], 7);
			x[13] ^= rotl(scryptVars, x[9] + x[5], 9);
			x[1] ^= rotl(scryptVars, x[13] + x[9], 13);
			x[5] ^= rotl(scryptVars, x[1] + x[13], 18);

			x[14] ^= rotl(scryptVars, x[10] + x[6], 7);
			x[2] ^= rotl(scryptVars, x[14] + x[10], 9);
			x[6] ^= rotl(scryptVars, x[2] + x[14], 13);
			x[10] ^= rotl(scryptVars, x[6] + x[2], 18);

			x[3] ^= rotl(scryptVars, x[15] + x[11], 7);
			x[7] ^= rotl(scryptVars, x[3] + x[15], 9);
			x[11] ^= rotl(scryptVars, x[7] + x[3], 13);
			x[15] ^= rotl(scryptVars, x[11] + x[7], 18);

			// Row round: the same quarter-round pattern applied along the rows of the 4x4 word
			// matrix.
			x[1] ^= rotl(scryptVars, x[0] + x[3], 7);
			x[2] ^= rotl(scryptVars, x[1] + x[0], 9);
			x[3] ^= rotl(scryptVars, x[2] + x[1], 13);
			x[0] ^= rotl(scryptVars, x[3] + x[2], 18);

			x[6] ^= rotl(scryptVars, x[5] + x[4], 7);
			x[7] ^= rotl(scryptVars, x[6] + x[5], 9);
			x[4] ^= rotl(scryptVars, x[7] + x[6], 13);
			x[5] ^= rotl(scryptVars, x[4] + x[7], 18);

			x[11] ^= rotl(scryptVars, x[10] + x[9], 7);
			x[8] ^= rotl(scryptVars, x[11] + x[10], 9);
			x[9] ^= rotl(scryptVars, x[8] + x[11], 13);
			x[10] ^= rotl(scryptVars, x[9] + x[8], 18);

			x[12] ^= rotl(scryptVars, x[15] + x[14], 7);
			x[13] ^= rotl(scryptVars, x[12] + x[15], 9);
			x[14] ^= rotl(scryptVars, x[13] + x[12], 13);
			x[15] ^= rotl(scryptVars, x[14] + x[13], 18);
		}

		// Add input words
		for (int i = 0; i <= 15; i++)
			output[i] = x[i] + input[i];
	}


	/**
	 * Reads 2*r chunks of 16 words from b[0] and writes 2*r chunks to y[0]; X chains through every
	 * chunk. Even outputs go to the first half and odd ones to the second, so for r = 2 chunks
	 * 0,1,2,3 land in slots 0,2,1,3.
	 */
	public static final void scryptBlockMix(int[][] b, int r, int[][] y)
	{
		int[] x = new int[16];

		// Start of the last chunk; for r = 1 this is word 16.
		int off = (2*r - 1) * 16;

		// X <- B[2 * r - 1]
		for (int i = 0; i <= 15; i++)
		{
			x[i] = b[0][off];
			off++;
		}

		// for i <- 0 to 2 * r - 1 do
		for (int i = 0; i <= 2*r - 1; i++)
		{
           // T <- X xor B[i]
           for (int j = 0; j <= 15; j++)
			   x[j] ^= b[0][i*16 + j];

           // X <- Salsa (T)
           salsa20_word_specification(x, x);

           // Y[i] <- X
           for (int j = 0; j <= 15; j++)
			   y[0][((i >>> 1) + (i & 1) * r) * 16 + j] = x[j];
		}
	}


	/**
	 * b[0] holds 128*r little-endian bytes; v needs n rows of 32*r words and y[0], x[0] 32*r words
	 * each. The result overwrites b[0].
	 */
	public static final void scryptROMix(byte[][] b, int r, int n, int[][] v, int[][] y, int[][] x)
	{
		// Step 1
		int q = 0;
		// The block, as 32*r words, becomes the first table row v[0].
		for (int i = 0; i <= 32 * r - 1; i++)
		{
			int value = SBBufferUtils.getDWordFromByteArrayLE(b[0], q);
			v[0][i] = value;
			q += 4;
		}

		// Step 2
		for (int i = 0; Integer.compareUnsigned(i, n - 2) <= 0; i++)
		{
			// Each row v[i+1] is the BlockMix of v[i]; for n = 4 this fills v[1], v[2] and v[3].
			// The one-element arrays let the callee replace a reference that is then copied back.
			int[][] tempvar = new int[1][];
			ArrayHelper.initElements(tempvar, 0);
			tempvar[0] = v[i];
			int[][] tempvar2 = new int[1][];
			ArrayHelper.initElements(tempvar2, 0);
			tempvar2[0] = v[i + 1];
			scryptBlockMix(tempvar, r, tempvar2);
			v[i] = tempvar[0];
			v[i + 1] = tempvar2[0];
		}

		// Step 3
		int[][] tempvar3 = new int[1][];
		ArrayHelper.initElements(tempvar3, 0);
		// The last row is mixed into y[0], which holds the running X from here on.
		tempvar3[0] = v[n - 1];
		int[][] tempvar4 = new int[1][];
		ArrayHelper.initElements(tempvar4, 0);
		tempvar4[0] = y[0];
		scryptBlockMix(tempvar3, r, tempvar4);
		v[n - 1] = tempvar3[0];
		y[0] = tempvar4[0];

		// Step 4
		for (int i = 0; i <= n - 1; i++)
		{
			// j <- Integerify(X) mod N
			int j = (y[0][(2*r - 1)*16] & (n - 1));

			// T <- X xor V[j]
			for (int k = 0; k <= 32*r - 1; k++)
				x[0][k] = v[j][k] ^ y[0][k];

			// X <- BlockMix_{r, n} (T)
			int[][] tempvar5 = new int[1][];
			// T is X xor V[j], with j the first word of X's last chunk masked by n - 1, which
			// equals mod n because n is a power of two.
			ArrayHelper.initElements(tempvar5, 0);
			tempvar5[0] = x[0];
			int[][] tempvar6 = new int[1][];
			ArrayHelper.initElements(tempvar6, 0);
			tempvar6[0] = y[0];
			// The result goes back into y[0], keeping it the current X for the next lookup.
			scryptBlockMix(tempvar5, r, tempvar6);
			x[0] = tempvar5[0];
			y[0] = tempvar6[0];
		}

		// Step 5
		q = 0;
		for (int i = 0; i <= 32 * r - 1; i++)
		{
			// Writes the final X back into the caller's block as little-endian words.
			SBBufferUtils.writeDWordToByteArrayLE(y[0][i], b[0], q);
			q += 4;
		}
   }


	/**
	 * n must be a power of two of at least 2, and r and p must be non-zero; bad values throw
	 * EElBasicCryptoError before anything is allocated.
	 */
	public static final byte[] scrypt(String password, byte[] salt, long n, long r, long p, int dkLen)
	{
		byte[][] b = new byte[0][];
		ArrayHelper.initElements(b, 0);
		int[][] v = new int[0][];
		ArrayHelper.initElements(v, 0);
		int[] x = new int[0];
		int[] y = new int[0];
		byte[] ret = null;

		try
		{
			if ((r == 0) || (p == 0) || (Long.compareUnsigned(n, 2) < 0) || ((n & (n - 1)) != 0))
				throw new EElBasicCryptoError("r,p must be non zero, N >= 2 and a power of 2");

			// Keeps p*r at most 2^30, bounding the byte count 128*r*p.
			if (Long.compareUnsigned(p, Long.divideUnsigned(1073741824L, r)) > 0)
				throw new EElBasicCryptoError("Invalid block size parameter r");

			// The shift equals 16*r; while that is below 64, n must be under 2^(16r), so r = 1
			// allows n up to 32768.
			if ((Long.compareUnsigned(128*r >> 3, 63) <= 0) && (Long.compareUnsigned(n, (long)1 << (128*r >> 3)) >= 0))
				throw new EElBasicCryptoError("Invalid CPU/Memory cost parameter N");

			// p blocks of 128*r bytes; v gets n rows and x, y one row each, of 32*r words.
			b = (byte[][])ArrayHelper.resizeNested(b, new byte[(int)p][128*(int)r], false, 2, 'B');
			v = (int[][])ArrayHelper.resizeNested(v, new int[(int)n][128*(int)r >>> 2], false, 2, 'I');
			y = (int[])ArrayHelper.resize(y, new int[128*(int)r >>> 2], false, true);
			x = (int[])ArrayHelper.resize(x, new int[128*(int)r >>> 2], false, true);

			// Step 1
			TElPKCS5PBE pbkdf = null;

			try
			{
				pbkdf = new TElPKCS5PBE(28679, 29443, true);
				pbkdf.setPseudoRandomFunction(29443);
				pbkdf.setSalt(salt);
				pbkdf.setIterationCount(1);
				// The length is in bits: 128*r*p bytes times 8, so r = 8, p = 1 asks for 8192
				// bits.
				byte[] k = pbkdf.deriveKey(password, (int)((128 * (long)r) * p << 3));
				for (int i = 0; Integer.compareUnsigned(i, (int)(p - 1)) <= 0; i++)
				{
					SBBufferUtils.sbMove(k, i*(128*(int)r), b[i], 0, 128*(int)r);
				}

				byte[][] tempvar2 = new byte[1][];
				ArrayHelper.initElements(tempvar2, 0);
				tempvar2[0] = k;
				// The intermediate key is released once its bytes are copied into the blocks.
				SBUtils.releaseArray(tempvar2);

				// Step 2
				int[][] _x = new int[1][];
				ArrayHelper.initElements(_x, 0);
				int[][] _y = new int[1][];
				ArrayHelper.initElements(_y, 0);
				for (int i = 0; Integer.compareUnsigned(i, (int)(p - 1)) <= 0; i++)
				{
					byte[][] tempvar = new byte[1][];
					ArrayHelper.initElements(tempvar, 0);
					tempvar[0] = b[i];
					_x[0] = x;
					_y[0] = y;
					// Blocks are mixed one after another with the same v, x and y.
					scryptROMix(tempvar, (int)r, (int)n, v, _x, _y);
					b[i] = tempvar[0];
					x = _x[0];
					y = _y[0];
				}

				// Step 3
				pbkdf.setSalt(null);
				// The new salt is all mixed blocks concatenated in order.
				for (int i = 0; Integer.compareUnsigned(i, (int)(p - 1)) <= 0; i++)
					pbkdf.setSalt(SBBufferUtils.sbConcatArrays(pbkdf.getSalt(), b[i]));

				// dkLen is passed as bits, like the first call.
				ret = pbkdf.deriveKey(password, dkLen*8);
			}

			finally
			{
				// freeAndNil receives the reference through an array so it can clear it.
				Object[] pbkdfRef = { pbkdf };
				SBUtils.freeAndNil(pbkdfRef);
				pbkdf = (TElPKCS5PBE)pbkdfRef[0];
			}
		}

		finally
		{
			byte[][][] tempvar3 = new byte[1][][];
			ArrayHelper.initElements(tempvar3, 0);
			tempvar3[0] = b;
			SBUtils.releaseArray(tempvar3);

			// If validation threw, v is still empty and no rows are released.
			if ((v != null) && (v.length != 0))
			{
				for (int i = 0; Integer.compareUnsigned(i, (int)n - 1) <= 0; i++)
				{
					int[][] tempvar4 = new int[1][];
					ArrayHelper.initElements(tempvar4, 0);
					tempvar4[0] = v[i];
					SBUtils.releaseArray(tempvar4, 0);
					v[i] = tempvar4[0];
				}

				v = new int[0][];
				ArrayHelper.initElements(v, 0);
			}

			int[][] tempvar5 = new int[1][];
			ArrayHelper.initElements(tempvar5, 0);
			tempvar5[0] = y;
			SBUtils.releaseArray(tempvar5, 0);
			y = tempvar5[0];

			int[][] tempvar6 = new int[1][];
			ArrayHelper.initElements(tempvar6, 0);
			tempvar6[0] = x;
			SBUtils.releaseArray(tempvar6, 0);
			x = tempvar6[0];
		}

		return ret;
	}

	/** Frame of rotl's outer routine. */
	static final class ScryptVars { }
}
