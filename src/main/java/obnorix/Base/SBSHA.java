/*
 * Computes SHA-1 digests, either in one call on a byte array or incrementally through a
 * TSHA1Context. For incremental use, call initializeSHA1 first, then the context overloads of
 * hashSHA1 any number of times, then finalizeSHA1 once. The context holds the byte count, a
 * partial block of up to 63 bytes, the five chaining words and the 80-word schedule. Update and
 * finalize both pass each 64-byte block to processBlockSHA1, which mixes it into those words;
 * internalSHA1 runs the same 80 rounds on single-element arrays instead of a context.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBSHA {
	
	public static final TMessageDigest160 hashSHA1(final byte[] buf) {
		TMessageDigest160 result = new TMessageDigest160();
		// A null buffer becomes a count of 0, which the four-argument overload returns on at once,
		// so null hashes like empty input.
		hashSHA1(buf, buf != null ? buf.length : 0).fpcDeepCopy(result);
		
		return result;
	}
	
	public static final TMessageDigest160 hashSHA1(final byte[] buf, final int cnt) {
		TMessageDigest160 result = new TMessageDigest160();
		
		TSHA1Context ctx = new TSHA1Context();
		initializeSHA1(ctx);
		hashSHA1(ctx, buf, cnt);
		finalizeSHA1(ctx).fpcDeepCopy(result);
		
		return result;
	}
	
	public static final void hashSHA1(final TSHA1Context ctx, final byte[] buf) {
		hashSHA1(ctx, buf, buf != null ? buf.length : 0);
	}
	
	public static final void hashSHA1(final TSHA1Context ctx, final byte[] buf, final int cnt) {
		hashSHA1(ctx, buf, 0, cnt);
	}
	
	public static final void hashSHA1(final TSHA1Context ctx, final byte[] buf, int offset, int cnt) {
		if (cnt == 0)
			return;
		
		// Adds the count as unsigned, so the 64-bit Size keeps the total bytes fed across all
		// calls; finalize turns it into a bit length.
		ctx.Size += (cnt & 0xFFFFFFFFL);
		
		if (Integer.compareUnsigned(ctx.BufSize, 0) > 0) {
			// If the new bytes cannot fill the partial block, they are only appended, e.g. BufSize
			// 50 and cnt 10 gives BufSize 60 and no compression.
			if (Integer.compareUnsigned(cnt, 64 - ctx.BufSize) < 0) {
				SBBufferUtils.sbMove(buf, offset, ctx.Buffer, ctx.BufSize, cnt);
				ctx.BufSize += cnt;
				return;
			}
			
			SBBufferUtils.sbMove(buf, offset, ctx.Buffer, ctx.BufSize, 64 - ctx.BufSize);
			
			// These must run before BufSize is reset: with BufSize 50 and cnt 100, 14 bytes
			// complete the block, leaving offset +14 and cnt 86.
			offset += (64 - ctx.BufSize);
			cnt -= (64 - ctx.BufSize);
			
			processBlockSHA1(ctx.Buffer, 0, ctx);
			ctx.BufSize = 0;
		}
		
		int ofs;
		
		// Continuing the example, one full block is compressed straight from the caller's array
		// and the last 22 bytes are kept, setting BufSize to 22.
		for (ofs = 0; Integer.compareUnsigned(cnt, 64) >= 0; ofs += 64) {
			processBlockSHA1(buf, offset + ofs, ctx);
			cnt -= 64;
		}
		
		if (Integer.compareUnsigned(cnt, 0) > 0) {
			SBBufferUtils.sbMove(buf, offset + ofs, ctx.Buffer, 0, cnt);
			ctx.BufSize = cnt;
		}
	}
	
	public static final TMessageDigest160 finalizeSHA1(final TSHA1Context ctx) {
		TMessageDigest160 result = new TMessageDigest160();
		
		// 128 zeroed bytes leave room for two padding blocks when the leftover data leaves no
		// space for the 8-byte length.
		byte[] ctxDig = (byte[])ArrayHelper.copyOf(new byte[0], new byte[128], false, true);
		SBBufferUtils.zeroBytes(ctxDig);
		
		int rec = ctx.BufSize;
		long totalSize = ctx.Size << 3;
		
		// With BufSize 10 the length goes at 56 and one block is used; with 56 or 60 it goes at
		// 120 and two blocks are used.
		int endingZeroBytes = (56 - ctx.BufSize > 0) ? (56 - ctx.BufSize) : (120 - ctx.BufSize);
		if (Integer.compareUnsigned(ctx.BufSize, 0) > 0) {
			SBBufferUtils.sbMove(ctx.Buffer, 0, ctxDig, 0, ctx.BufSize);
		}
		
		{
			long v = totalSize >>> 32;
			int u = (int)(v);
			ctxDig[ctx.BufSize + endingZeroBytes] = (byte)((u >>> 24) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 1] = (byte)((u >>> 16) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 2] = (byte)((u >>> 8) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 3] = (byte)(u & 0xFF);
		}
		
		{
			// The int cast keeps only the low 32 bits of the bit length, whatever the mask does.
			long v = totalSize & 0xFFFFFFFF;
			int u = (int)(v);
			ctxDig[ctx.BufSize + endingZeroBytes + 4] = (byte)((u >>> 24) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 5] = (byte)((u >>> 16) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 6] = (byte)((u >>> 8) & 0xFF);
			ctxDig[ctx.BufSize + endingZeroBytes + 7] = (byte)(u & 0xFF);
		}
		
		// The 0x80 marker sits right after the data, before the zero fill and the length.
		ctxDig[rec] = (byte)0x80;
		processBlockSHA1(ctxDig, 0, ctx);
		
		// The sum is 64 exactly when the length ends the first block.
		if (Integer.compareUnsigned(ctx.BufSize + endingZeroBytes + 8, 64) > 0) {
			processBlockSHA1(ctxDig, 64, ctx);
		}
		
		// Reverses the byte order of each word, e.g. 0x67452301 becomes 0x01234567. ctx keeps its
		// updated words, Size and BufSize, so initializeSHA1 must run before reuse.
		result.A = ((ctx.A & 0xFF000000) >>> 24) |
			((ctx.A & 0x00FF0000) >>> 8) |
			((ctx.A & 0x0000FF00) << 8) |
			((ctx.A & 0x000000FF) << 24);
		
		result.B = ((ctx.B & 0xFF000000) >>> 24) |
			((ctx.B & 0x00FF0000) >>> 8) |
			((ctx.B & 0x0000FF00) << 8) |
			((ctx.B & 0x000000FF) << 24);
		
		result.C = ((ctx.C & 0xFF000000) >>> 24) |
			((ctx.C & 0x00FF0000) >>> 8) |
			((ctx.C & 0x0000FF00) << 8) |
			((ctx.C & 0x000000FF) << 24);
			
		result.D = ((ctx.D & 0xFF000000) >>> 24) |
			((ctx.D & 0x00FF0000) >>> 8) |
			((ctx.D & 0x0000FF00) << 8) |
			((ctx.D & 0x000000FF) << 24);

		result.E = ((ctx.E & 0xFF000000) >>> 24) |
			((ctx.E & 0x00FF0000) >>> 8) |
			((ctx.E & 0x0000FF00) << 8) |
			((ctx.E & 0x000000FF) << 24);
		
		return result;
	}

	public static final void initializeSHA1(final TSHA1Context ctx) {
		ctx.Size = 0L;
		SBBufferUtils.zeroBytes(ctx.Buffer);
		ctx.BufSize = 0;
		
		ctx.A = 0x67452301;
		ctx.B = 0xefcdab89;
		ctx.C = 0x98badcfe;
		ctx.D = 0x10325476;
		ctx.E = 0xc3d2e1f0;
	}
	
	/**
	 * Each array passes one word in and out through index 0; w must hold at least 80 schedule
	 * words.
	 */
	public static final void internalSHA1(final int [] w, final int [] a, final int [] b, final int [] c, final int [] d, final int [] e) {
		int olda = a[0], oldb = b[0], oldc = c[0], oldd = d[0], olde = e[0];
		int t, t2;
		//SHA1-FF function
		for (int i = 0; i <= 19; i++) {
			t2 = d[0];
			t = (a[0] << 5 | a[0] >>> 27) + e[0] + w[i] + ((b[0] & (c[0])) | ((~(b[0])) & t2)) + 0x5A827999;
			e[0] = t2;
			d[0] = c[0];
			c[0] = (b[0] << 30 | b[0] >>> 2);
			b[0] = a[0];
			a[0] = t;
		}
		
		//SHA1-GG function
		for (int i = 20; i <= 39; i++) {
			t = (a[0] << 5 | a[0] >>> 27) + e[0] + w[i] + (((c[0]) ^ (b[0])) ^ d[0]) + 0x6ED9EBA1;
			e[0] = d[0];
			d[0] = c[0];
			c[0] = (b[0] << 30 | b[0] >>> 2);
			b[0] = a[0];
			a[0] = t;
		}
		
		//SHA1-HH function
		for (int i = 40; i <= 59; i++) {
			t = (a[0] << 5 | a[0] >>> 27) + e[0] + w[i] + (((b[0]) & (c[0])) | ((b[0]) & (d[0])) | ((c[0]) & (d[0]))) + 0x8F1BBCDC;
			e[0] = d[0];
			d[0] = c[0];
			c[0] = (b[0] << 30 | b[0] >>> 2);
			b[0] = a[0];
			a[0] = t;
		}
		
		//SHA1-II function
		for (int i = 60; i <= 79; i++) {
			t = (a[0] << 5 | a[0] >>> 27) + e[0] + w[i] + (((c[0]) ^ (b[0])) ^ d[0]) - 899497514;
			e[0] = d[0];
			d[0] = c[0];
			c[0] = (b[0] << 30 | b[0] >>> 2);
			b[0] = a[0];
			a[0] = t;
		}
		
		a[0] += olda;
		b[0] += oldb;
		c[0] += oldc;
		d[0] += oldd;
		e[0] += olde;
	}
	
	/**
	 * The block needs 64 bytes from offset, and ctx.LChunk at least 80 entries.
	 */
	public static final void processBlockSHA1(final byte[] chunkBuffer, final int offset, final TSHA1Context ctx) {
		int a, b, c, d, e;
		int i;
		
		int w;
		int v;
		
		// load the 16 big-endian words of the block
		for (i = 0; Integer.compareUnsigned(i, 16) < 0; i++) {
			w = offset + (i << 2);
			// The four bytes fill disjoint bit ranges, so XOR acts as OR and the listed byte order
			// does not matter.
			ctx.LChunk[i] = ((chunkBuffer[w] & 0xFF) << 24) ^ ((chunkBuffer[w + 2] & 0xFF) << 8) ^ ((chunkBuffer[w + 1] & 0xFF) << 16) ^ (chunkBuffer[w + 3] & 0xFF);
		}
		
		// expand the message schedule to 80 words
		v = i;
		while (Integer.compareUnsigned(v, 80) < 0) {
			int xor = ctx.LChunk[v - 3] ^ ctx.LChunk[v - 8] ^ ctx.LChunk[v - 14] ^ ctx.LChunk[v - 16];
			// Rotates the XOR left by one bit.
			ctx.LChunk[v] = ((xor & 0xFFFFFFFF) >>> 31) ^ (xor << 1);
			
			v++;
		}
		
		a = ctx.A;
		b = ctx.B;
		c = ctx.C;
		d = ctx.D;
		e = ctx.E;
		
		int f;
		
		for (i = 0; Integer.compareUnsigned(i, 0x14) < 0; i++) {
			//f = similar to sha-1-ff function
			f = (b & c) | ((b ^ 0xFFFFFFFF) & d);
			f += (a << 5) | ((a & 0xFFFFFFFF) >>> 27);
			f += ctx.LChunk[i] + e + 0x5A827999;
			e = d;
			d = c;
			c = (b << 30) | ((b & 0xFFFFFFFF) >>> 2);
			b = a;
			a = f;
		}
		
		for (; Integer.compareUnsigned(i, 0x28) < 0; i++) {
			//f = similar to sha-1-gg function
			f = (a << 5) | ((a & 0xFFFFFFFF) >>> 27);
			f += ctx.LChunk[i] + e + ((b ^ c) ^ d) + 0x6ED9EBA1;
			e = d;
			d = c;
			c = (b << 30) | ((b & 0xFFFFFFFF) >>> 2);
			b = a;
			a = f;
		}
		
		for (; Integer.compareUnsigned(i, 0x3C) < 0; i++) {
			//f = similar to sha-1-hh function
			f = ((b & c) | (b & d) | (c & d)) - 0x70E44324;
			f += (a << 5) | ((a & 0xFFFFFFFF) >>> 27);
			f += ctx.LChunk[i] + e;
			e = d;
			d = c;
			c = (b << 30) | ((b & 0xFFFFFFFF) >>> 2);
			b = a;
			a = f;
		}
		
		for (; Integer.compareUnsigned(i, 0x50) < 0; i++) {
			//f = similar to sha-1-ii function
			f = ((b ^ c) ^ d) - 899497514;
			f += (a << 5) | ((a & 0xFFFFFFFF) >>> 27);
			f += ctx.LChunk[i] + e;
			e = d;
			d = c;
			c = (b << 30) | ((b & 0xFFFFFFFF) >>> 2);
			b = a;
			a = f;
		}
		
		ctx.A += a;
		ctx.B += b;
		ctx.C += c;
		ctx.D += d;
		ctx.E += e;
	}
	
}
