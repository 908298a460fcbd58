package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBBLAKE2 {
	static final String SIllegalParameters = "";
	static int[] IVS = new int[8];
	static long[] IVB = new long[8];
	static byte[][] Sigma = new byte[12][16];

	public static final void hashBlake2B(final TBlake2BContext context, final byte[] data, int offset, long len) {

		if (len == 0)
			return;

		while (len != 0) {

			// fill up the block

			long fillup = SBUtils.min(context.BlockLen - context.BufSize, len);
			SBBufferUtils.sbMove(data, offset, context.Buffer, context.BufSize, (int) fillup);
			context.BufSize += fillup;
			len -= fillup;

			if ((context.BlockLen == context.BufSize) && (len != 0)) {
				context.T[0] += context.BufSize;
				if (Long.compareUnsigned(context.T[0], context.BufSize) < 0)
					context.T[1]++;

				// process the block

				blockBlake2B(context, false);
				context.BufSize = 0;
				offset += fillup;
			}
		}

	}

	public static final void hashBlake2S(final TBlake2SContext context, final byte[] data, int offset, int len) {
		if (len == 0)
			return;

		while (len != 0) {
			int fillup = (int) SBUtils.min(context.BlockLen - context.BufSize, len & 0xffffffffL);
			SBBufferUtils.sbMove(data, offset, context.Buffer, context.BufSize, fillup);
			context.BufSize += fillup;
			len -= fillup;

			if ((context.BlockLen == context.BufSize) && (len != 0)) {
				context.T[0] += context.BufSize;
				if (Integer.compareUnsigned(context.T[0], context.BufSize) < 0)
					context.T[1]++;

				// process the block

				blockBlake2S(context, false);
				context.BufSize = 0;
				offset += fillup;
			}
		}
	}

	public static final byte[] hashBlake2B(byte[] indata, int offset, long len, int hashLen, final byte[] key) {
		byte[] result;

		TBlake2BContext context = new TBlake2BContext();
		initializeBlake2B(context, hashLen, key);
		hashBlake2B(context, indata, offset, len);
		result = finalizeBlake2B(context);
		return result;
	}

	public static final byte[] hashBlake2S(byte[] indata, int offset, int len, int hashLen, final byte[] key) {
		TBlake2SContext context = new TBlake2SContext();
		initializeBlake2S(context, hashLen, key);
		hashBlake2S(context, indata, offset, len);
		return finalizeBlake2S(context);
	}

	public static final void blockBlake2B(TBlake2BContext context, boolean last) {
		// v from 0 to 15 reserved for work vectors, m - for message words
		long[] v = SBBufferUtils.newUInt64Array(16);
		long[] m = SBBufferUtils.newUInt64Array(16);

		for (int i = 0; i < 8; i++) {
			v[i] = context.H[i];
			v[i + 8] = IVB[i];
		}

		v[12] = v[12] ^ context.T[0];
		v[13] = v[13] ^ context.T[1];

		if (last) /* last block flag set ? */
			v[14] = v[14] ^ 0xFFFFFFFFFFFFFFFFL;

		for (int i = 0; i <= 15; i++) {
			m[i] = SBBufferUtils.getUInt64FromByteArrayLE(context.Buffer, (i << 3));
		}

		for (int i = 0; i <= 11; i++) {
			gb(0, 4, 8, 12, m[Sigma[i][0] & 255], m[Sigma[i][1] & 255], new long[][] { v });
			gb(1, 5, 9, 13, m[Sigma[i][2] & 255], m[Sigma[i][3] & 255], new long[][] { v });
			gb(2, 6, 10, 14, m[Sigma[i][4] & 255], m[Sigma[i][5] & 255], new long[][] { v });
			gb(3, 7, 11, 15, m[Sigma[i][6] & 255], m[Sigma[i][7] & 255], new long[][] { v });
			gb(0, 5, 10, 15, m[Sigma[i][8] & 255], m[Sigma[i][9] & 255], new long[][] { v });
			gb(1, 6, 11, 12, m[Sigma[i][10] & 255], m[Sigma[i][11] & 255], new long[][] { v });
			gb(2, 7, 8, 13, m[Sigma[i][12] & 255], m[Sigma[i][13] & 255], new long[][] { v });
			gb(3, 4, 9, 14, m[Sigma[i][14] & 255], m[Sigma[i][15] & 255], new long[][] { v });
		}

		for (int i = 0; i < 8; i++) {
			context.H[i] = context.H[i] ^ v[i] ^ v[i + 8];
		}
	}

	public static final void blockBlake2S(final TBlake2SContext context, boolean last) {
		// v from 0 to 15 reserved for work vectors, m - for message words
		int[] v = SBBufferUtils.newUInt32Array(16);
		int[] m = SBBufferUtils.newUInt32Array(16);

		for (int i = 0; i < 8; i++) {
			v[i] = context.H[i];
			v[i + 8] = IVS[i];
		}

		v[12] = (v[12] ^ context.T[0]);
		v[13] = (v[13] ^ context.T[1]);

		if (last) /* last block flag set ? */
			v[14] = v[14] ^ 0xFFFFFFFF;

		for (int i = 0; i <= 15; i++) {
			m[i] = SBBufferUtils.getDWordFromByteArrayLE(context.Buffer, (i << 2));
		}

		for (int i = 0; i <= 9; i++) {
			gs(0, 4, 8, 12, m[Sigma[i][0] & 255], m[Sigma[i][1] & 255], new int[][] { v });
			gs(1, 5, 9, 13, m[Sigma[i][2] & 255], m[Sigma[i][3] & 255], new int[][] { v });
			gs(2, 6, 10, 14, m[Sigma[i][4] & 255], m[Sigma[i][5] & 255], new int[][] { v });
			gs(3, 7, 11, 15, m[Sigma[i][6] & 255], m[Sigma[i][7] & 255], new int[][] { v });
			gs(0, 5, 10, 15, m[Sigma[i][8] & 255], m[Sigma[i][9] & 255], new int[][] { v });
			gs(1, 6, 11, 12, m[Sigma[i][10] & 255], m[Sigma[i][11] & 255], new int[][] { v });
			gs(2, 7, 8, 13, m[Sigma[i][12] & 255], m[Sigma[i][13] & 255], new int[][] { v });
			gs(3, 4, 9, 14, m[Sigma[i][14] & 255], m[Sigma[i][15] & 255], new int[][] { v });
		}

		for (int i = 0; i < 8; i++) {
			context.H[i] = (context.H[i] ^ v[i]) ^ v[i + 8];
		}

	}

	public static final byte[] finalizeBlake2B(TBlake2BContext context) {

		final byte[] fake = new byte[0];
		context.T[0] += context.BufSize;
		if (Long.compareUnsigned(context.T[0], context.BufSize) < 0)
			context.T[1]++;

		while (context.BlockLen > context.BufSize)
			context.Buffer[context.BufSize++] = 0;

		blockBlake2B(context, true);

		byte[] hash = new byte[context.HashLength];
		hash = (byte[]) ArrayHelper.resizeArray(fake, hash, false, true);

		for (int i = 0; i <= context.HashLength - 1; i++)
			hash[i] = (byte) (((context.H[i >>> 3]) >>> ((i & 7) << 3)) & (int) (0xff));
		return hash;
	}

	public static final byte[] finalizeBlake2S(TBlake2SContext context) {

		final byte[] fake = new byte[0];
		context.T[0] += context.BufSize;
		if (Integer.compareUnsigned(context.T[0], context.BufSize) < 0)
			context.T[1]++;

		while (context.BlockLen > context.BufSize)
			context.Buffer[context.BufSize++] = 0;

		blockBlake2S(context, true);

		byte[] hash = new byte[context.HashLength];
		hash = (byte[]) ArrayHelper.resizeArray(fake, hash, false, true);

		for (int i = 0; i <= context.HashLength - 1; i++)
			hash[i] = (byte) (((context.H[i >>> 2]) >>> ((i & 3) << 3)) & (int) (0xff));
		return hash;
	}

	public static final void gb(int a, int b, int c, int d, long x, long y, long[][] v) {
		v[0][a] = v[0][a] + v[0][b] + x;
		v[0][d] = rotr64((v[0][d] ^ v[0][a]), 32L);
		v[0][c] = v[0][c] + v[0][d];
		v[0][b] = rotr64((v[0][b] ^ v[0][c]), 24L);
		v[0][a] = v[0][a] + v[0][b] + y;
		v[0][d] = rotr64((v[0][d] ^ v[0][a]), 16L);
		v[0][c] = v[0][c] + v[0][d];
		v[0][b] = rotr64((v[0][b] ^ v[0][c]), 63L);
	}

	public static final void gs(int a, int b, int c, int d, int x, int y, int[][] v) {
		v[0][a] = v[0][a] + v[0][b] + x;
		v[0][d] = rotr32((v[0][d] ^ v[0][a]), 16);
		v[0][c] = v[0][c] + v[0][d];
		v[0][b] = rotr32((v[0][b] ^ v[0][c]), 12);
		v[0][a] = v[0][a] + v[0][b] + y;
		v[0][d] = rotr32((v[0][d] ^ v[0][a]), 8);
		v[0][c] = v[0][c] + v[0][d];
		v[0][b] = rotr32((v[0][b] ^ v[0][c]), 7);
	}

	public static final void initializeBlake2B(TBlake2BContext context, int hashLen, byte[] key) {
		int keylen;

		if (key != null)
			keylen = key.length;
		else
			keylen = 0;

		/* verify parameter restrictions, raise error if not valid */
		if ((hashLen > 64) || (keylen > 64))
			throw new EObnoRixError(SIllegalParameters);

		if ((context.H == null) || (context.H.length != 8))
			context.H = SBBufferUtils.newUInt64Array(8);

		if ((context.T == null) || (context.T.length != 2))
			context.T = SBBufferUtils.newUInt64Array(2);

		for (int i = 0; i <= 7; i++) {
			context.H[i] = IVB[i]; /* init with IVs */
		}

		/* merge digest length and key length into the first H element */
		context.H[0] = (context.H[0] ^ 0x01010000L) ^ hashLen ^ (keylen << 8);

		context.BlockLen = 128;
		context.Buffer = (byte[]) ArrayHelper.resizeArray(context.Buffer, new byte[128], false, true);

		context.T[0] = 0;
		context.T[1] = 0;
		context.BufSize = 0;
		context.HashLength = hashLen;

		for (int i = keylen; i <= context.BlockLen - 1; i++)
			context.Buffer[i] = 0;

		if (keylen > 0) {
			hashBlake2B(context, key, 0, keylen);
			context.BufSize = context.BlockLen; /* ready for the first block, send key as first data block */
		}
	}

	public static final void initializeBlake2S(TBlake2SContext context, int hashLen, byte[] key) {
		int keylen;

		if (key != null)
			keylen = key.length;
		else
			keylen = 0;

		/* verify parameter restrictions, throw exception if not valid */
		if ((hashLen > 32) || (keylen > 32))
			throw new EObnoRixError(SIllegalParameters);

		if ((context.H == null) || (context.H.length != 8))
			context.H = SBBufferUtils.newUInt32Array(8);

		if ((context.T == null) || (context.T.length != 2))
			context.T = SBBufferUtils.newUInt32Array(2);

		for (int i = 0; i <= 7; i++) {
			context.H[i] = IVS[i]; /* init with IVs */
		}

		/* merge digest length and key length into the first H element */
		context.H[0] = (context.H[0] ^ 0x01010000) ^ hashLen ^ (keylen << 8);

		context.BlockLen = 64;
		context.Buffer = (byte[]) ArrayHelper.resizeArray(context.Buffer, new byte[64], false, true);

		context.T[0] = 0;
		context.T[1] = 0;
		context.BufSize = 0;
		context.HashLength = hashLen;

		for (int i = keylen; i <= context.BlockLen - 1; i++)
			context.Buffer[i] = 0;

		if (keylen > 0) {
			hashBlake2S(context, key, 0, keylen);
			context.BufSize = context.BlockLen; /* ready for the first block, send key as first data block */
		}
	}

	public static final int rotr32(int x, int y) {
		return (x >>> y) ^ (x << (32 - y));
	}

	public static final long rotr64(long x, long y) {
		return (x >>> (int) y) ^ (x << (int) (64 - y));
	}

	static {
		ArrayHelper.fillIntArray("\u6a09\ue667\ubb67\uae85\u3c6e\uf372\ua54f\uf53a\u510e\u527f\u9b05\u688c\u1f83\ud9ab\u5be0\ucd19", IVS, 8);
		ArrayHelper.fillLongArray("\u6a09\ue667\uf3bc\uc908\ubb67\uae85\u84ca\ua73b\u3c6e\uf372\ufe94\uf82b\ua54f\uf53a\u5f1d\u36f1\u510e\u527f\uade6\u82d1\u9b05\u688c\u2b3e\u6c1f\u1f83\ud9ab\ufb41\ubd6b\u5be0\ucd19\u137e\u2179", IVB, 8);

		ArrayHelper.fillByteArray(16, "\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f", Sigma[0]);
		ArrayHelper.fillByteArray(16, "\u0e0a\u0408\u090f\u0d06\u010c\u0002\u0b07\u0503", Sigma[1]);
		ArrayHelper.fillByteArray(16, "\u0b08\u0c00\u0502\u0f0d\u0a0e\u0306\u0701\u0904", Sigma[2]);
		ArrayHelper.fillByteArray(16, "\u0709\u0301\u0d0c\u0b0e\u0206\u050a\u0400\u0f08", Sigma[3]);
		ArrayHelper.fillByteArray(16, "\u0900\u0507\u0204\u0a0f\u0e01\u0b0c\u0608\u030d", Sigma[4]);
		ArrayHelper.fillByteArray(16, "\u020c\u060a\u000b\u0803\u040d\u0705\u0f0e\u0109", Sigma[5]);
		ArrayHelper.fillByteArray(16, "\u0c05\u010f\u0e0d\u040a\u0007\u0603\u0902\u080b", Sigma[6]);
		ArrayHelper.fillByteArray(16, "\u0d0b\u070e\u0c01\u0309\u0500\u0f04\u0806\u020a", Sigma[7]);
		ArrayHelper.fillByteArray(16, "\u060f\u0e09\u0b03\u0008\u0c02\u0d07\u0104\u0a05", Sigma[8]);
		ArrayHelper.fillByteArray(16, "\u0a02\u0804\u0706\u0105\u0f0b\u090e\u030c\u0d00", Sigma[9]);
		ArrayHelper.fillByteArray(16, "\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f", Sigma[10]);
		ArrayHelper.fillByteArray(16, "\u0e0a\u0408\u090f\u0d06\u010c\u0002\u0b07\u0503", Sigma[11]);
	}

}
