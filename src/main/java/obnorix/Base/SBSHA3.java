package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.NestedVars;

public final class SBSHA3 {

    static long[] RC;
    static int[] RO;
    static
    {
        RC = new long[24];
        RO = new int[25];
        ArrayHelper.loadLongs("\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u8082\u8000\u0000\u0000\u808a\u8000\u0000\u8000\u8000\u0000\u0000\u0000\u808b\u0000\u0000\u8000\u0001\u8000\u0000\u8000\u8081\u8000\u0000\u0000\u8009\u0000\u0000\u0000\u008a\u0000\u0000\u0000\u0088\u0000\u0000\u8000\u8009\u0000\u0000\u8000\n\u0000\u0000\u8000\u808b\u8000\u0000\u0000\u008b\u8000\u0000\u0000\u8089\u8000\u0000\u0000\u8003\u8000\u0000\u0000\u8002\u8000\u0000\u0000\u0080\u0000\u0000\u0000\u800a\u8000\u0000\u8000\n\u8000\u0000\u8000\u8081\u8000\u0000\u0000\u8080\u0000\u0000\u8000\u0001\u8000\u0000\u8000\u8008",RC,24);
        ArrayHelper.loadInts("\u0000\u0000\u0000\u0001\u0000\u003e\u0000\u001c\u0000\u001b\u0000\u0024\u0000\u002c\u0000\u0006\u0000\u0037\u0000\u0014\u0000\u0003\u0000\n\u0000\u002b\u0000\u0019\u0000\u0027\u0000\u0029\u0000\u002d\u0000\u000f\u0000\u0015\u0000\u0008\u0000\u0012\u0000\u0002\u0000\u003d\u0000\u0038\u0000\u000e",RO,25);		
    }
    
	// Wraps a lane coordinate into the range 0..4
	public static final int index(NestedVars vars, int idx) {
		return idx >= 0 ? idx % 5 : index(vars, idx + 5);
	}

	public static final void hashSHA3(TSHA3Context ctx, byte[] buf, int pos, int len) {
		int nlen = 0;
		int cur = 0;
		if (len == 0) return;
		ctx.Size += len & 4294967295L;
		// len is treated as unsigned
		while ((len ^ 0x80000000) > -2147483648) {
			nlen = (int)SBUtils.min(ctx.BlockLen - (ctx.BufSize & 4294967295L), len & 4294967295L);
			SBBufferUtils.sbMove(buf, cur + pos, ctx.Buffer, ctx.BufSize, nlen);
			ctx.BufSize += nlen;
			cur += nlen;
			len -= nlen;
			if ((ctx.BufSize & 4294967295L) == ctx.BlockLen) {
				blockSHA3(ctx);
				ctx.BufSize = 0;
			}
		}
	}

	// Index of lane (i, j) in the 5x5 state
	public static final int laneIndex(NestedVars vars, int i, int j) {
		return index(vars, j) * 5 + index(vars, i);
	}

	public static final byte[] hashSHA3(byte[] buf, int pos, int len, int hashSize) {
		byte[] result = null;
		TSHA3Context ctx = new TSHA3Context();
		initializeSHA3(ctx, hashSize);
		hashSHA3(ctx, buf, pos, len);
		result = finalizeSHA3(ctx);
		return result;
	}

	public static final void blockSHA3(TSHA3Context ctx) {
		NestedVars vars = new NestedVars();
		for (int i1  = 0 ; ctx.BlockLen > i1 ; i1 += 8) { 
			ctx.A[i1 >>> 3] = ctx.A[i1 >>> 3] ^ SBBufferUtils.getInt64FromByteArrayLE(ctx.Buffer, i1);
		}
		for (int i2  = -1 ;; ) {
			i2++;
			for (int i1  = -1 ;; ) {
				i1++;
				ctx.C[i1] = ctx.A[laneIndex(vars, i1, 4)] ^ ctx.A[laneIndex(vars, i1, 3)] ^ ctx.A[laneIndex(vars, i1, 2)] ^ ctx.A[laneIndex(vars, i1, 1)] ^ ctx.A[laneIndex(vars, i1, 0)];
				if (i1 >= 4) break;
			}
			for (int i1  = -1 ;; i1++) {
				ctx.D[i1 + 1] = ctx.C[index(vars, i1)] ^ lRol(ctx.C[index(vars, i1 + 2)], 1);
				for (int i3  = -1 ;; ) {
					i3++;
					ctx.A[laneIndex(vars, i1 + 1, i3)] = ctx.A[laneIndex(vars, i1 + 1, i3)] ^ ctx.D[i1 + 1];
					if (i3 >= 4) break;
				}
				if (i1 + 1 >= 4) break;
			}
			for (int i1  = -1 ;; ) {
				i1++;
				for (int i3  = -1 ;; ) {
					i3++;
					ctx.B[laneIndex(vars, i3, (i1 << 1) + (3 * i3))] = lRol(ctx.A[laneIndex(vars, i1, i3)], RO[laneIndex(vars, i1, i3)]);
					if (i3 >= 4) break;
				}
				if (i1 >= 4) break;
			}
			for (int i1  = -1 ;; ) {
				i1++;
				for (int i3  = -1 ;; ) {
					i3++;
					ctx.A[laneIndex(vars, i1 + 1, i3)] = ctx.B[laneIndex(vars, i1 + 1, i3)] ^ (ctx.B[laneIndex(vars, i1 + 2, i3)] ^ -1) & ctx.B[laneIndex(vars, i1 + 3, i3)];
					if (i3 >= 4) break;
				}
				if (i1 >= 4) break;
			}
			ctx.A[0] = ctx.A[0] ^ RC[i2];
			if (i2 >= 23) break;
		}
		ctx.BufSize = 0;
	}

	public static final byte[] finalizeSHA3(TSHA3Context ctx) {
		byte[] result = null;
		byte[] addbuf = new byte[0];
		int i2 = 0;
		int i1 = 0;
		byte[] buf = new byte[0];
		i1 = ctx.BlockLen - 1;
		i2 = ctx.BufSize;
		if ((i2 & 4294967295L) == (i1 & 4294967295L)) { 
			// only one byte left: domain bits and final padding bit share it
			ctx.Buffer[i2] = (byte) (6 | 128);
		}
		else { 
			ctx.Buffer[i2] = 6;
			for (i2 = i2 + 1 ; i1 - 1 >= i2 ; i2++) { 
				ctx.Buffer[i2] = 0;
			}
			ctx.Buffer[ctx.BlockLen - 1] = -128;
		}
		blockSHA3(ctx);
		buf = (byte [])ArrayHelper.resize(buf, new byte[ctx.HashLength << 3], (boolean) false, (boolean) true);
		for (int i3 = 0 ; ctx.HashLength > i3 ; i3 += 8) { 
			SBBufferUtils.writeInt64ToByteArrayLE(ctx.A[i3 >>> 3], buf, i3);
		}
		for (int i4 = -1 ;; ) { 
			i4++;
			ctx.A[i4] = 0;
			if (i4 >= 24) break;
		}
		ctx.BufSize = 0;
		result = (byte [])ArrayHelper.resize(addbuf, new byte[ctx.HashLength], (boolean) false, (boolean) true);
		SBBufferUtils.sbMove(buf, 0, result, 0, ctx.HashLength);
		return result;
	}

	public static final byte[] finalizeSHAKE(TSHA3Context ctx, int outputlen) {
		byte[] result = null;
		byte[] addbuf = new byte[0];
		int i2 = 0;
		int i1 = 0;
		int xl = 0;
		int x = 0;
		byte[] buf = new byte[0];
		i1 = ctx.BlockLen - 1;
		i2 = ctx.BufSize;
		if ((i2 & 4294967295L) == (i1 & 4294967295L)) { 
			// only one byte left: domain bits and final padding bit share it
			ctx.Buffer[i2] = (byte) (31 | 128);
		}
		else { 
			ctx.Buffer[i2] = 31;
			for (i2 = i2 + 1 ; i1 - 1 >= i2 ; i2++) { 
				ctx.Buffer[i2] = 0;
			}
			ctx.Buffer[ctx.BlockLen - 1] = -128;
		}
		blockSHA3(ctx);
		SBBufferUtils.zeroBytes(ctx.Buffer);
		buf = (byte [])ArrayHelper.resize(buf, new byte[ctx.BlockLen], (boolean) false, (boolean) true);
		result = (byte [])ArrayHelper.resize(addbuf, new byte[outputlen], (boolean) false, (boolean) true);
		xl = outputlen;
		x = 0;
		while (true) { 
			int xx1 = 0;
			for (xx1 = 0 ; xx1 < ctx.BlockLen ; xx1 += 8) { 
				SBBufferUtils.writeInt64ToByteArrayLE(ctx.A[xx1 >>> 3], buf, xx1);
			}
			int tmp = (int)SBUtils.min((long) xl, (long) ctx.BlockLen);
			SBBufferUtils.sbMove(buf, 0, result, x, tmp);
			xl -= tmp;
			x += tmp;
			if (xl <= 0) break;
			blockSHA3(ctx);
		}
		for (int i3 = -1 ;; ) { 
			i3++;
			ctx.A[i3] = 0;
			if (i3 >= 24) break;
		}
		ctx.BufSize = 0;
		return result;
	}

	public static final void initializeSHA3(TSHA3Context ctx, int hashSize) {
		int i;
		ctx.Size = 0;
		ctx.HashLength = hashSize;
		ctx.BlockLen = 200 - (hashSize << 1);
		ctx.Buffer = (byte [])ArrayHelper.resize(ctx.Buffer, new byte[ctx.BlockLen], (boolean) false, (boolean) true);
		ctx.BufSize = 0;
		if (ctx.A == null || ctx.A.length != 25) ctx.A = SBBufferUtils.newInt64Array(25);
		if (ctx.B == null || ctx.B.length != 25) ctx.B = SBBufferUtils.newInt64Array(25);
		if (ctx.C == null || ctx.C.length != 5) ctx.C = SBBufferUtils.newInt64Array(5);
		if (ctx.D == null || ctx.D.length != 5) ctx.D = SBBufferUtils.newInt64Array(5);
		for (int i1 = -1 ;; ) {
			i1++;
			ctx.A[i1] = 0;
			ctx.B[i1] = 0;
			if (i1 >= 24) break;
		}
		for (i = -1 ;; ) {
			i++;
			ctx.C[i] = 0;
			ctx.D[i] = 0;
			if (i >= 4) break;
		}
	}

	public static final long lRol(long x, int count) {
		long result = 0;
		result = x >>> 64 - count | x << count;
		return result;
	}

	public static final byte[] shake128(byte[] buf, int pos, int len, int hashlen) {
		byte[] result = null;
		TSHA3Context ctx = new TSHA3Context();
		initializeSHA3(ctx, 16);
		hashSHA3(ctx, buf, pos, len);
		result = finalizeSHAKE(ctx, hashlen);
		return result;
	}

	public static final byte[] shake256(byte[] buf, int pos, int len, int hashlen) {
		byte[] result = null;
		TSHA3Context ctx = new TSHA3Context();
		initializeSHA3(ctx, 32);
		hashSHA3(ctx, buf, pos, len);
		result = finalizeSHAKE(ctx, hashlen);
		return result;
	}
}
