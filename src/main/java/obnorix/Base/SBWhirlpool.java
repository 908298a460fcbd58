/*
 * Computes a 512-bit digest over a byte stream using eight static 256-entry lookup tables and
 * round constants that the static initializer fills once. A caller runs initializeWhirlpool on a
 * context, passes data through hashWhirlpool any number of times, then calls finalizeWhirlpool
 * once. hashWhirlpool keeps a big-endian bit counter and a 64-byte carry buffer in the context,
 * and feeds each full 64-byte block through prepareWhirlpoolBlock and hashWhirlpoolBlock.
 * finalizeWhirlpool pads, appends the counter, compresses the last block or blocks, and releases
 * the context's arrays, so the context must be initialized again before reuse.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

final public class SBWhirlpool {
	/**
	 * Lookup tables C0..C7, each indexed by one byte of a 64-bit word; hashWhirlpoolBlock XORs
	 * eight lookups, one from each table, to build every output word.
	 */
	static long[] C0 = new long[256];
	static long[] C1 = new long[256];
	static long[] C2 = new long[256];
	static long[] C3 = new long[256];
	static long[] C4 = new long[256];
	static long[] C5 = new long[256];
	static long[] C6 = new long[256];
	static long[] C7 = new long[256];

	/**
	 * Round constants; hashWhirlpoolBlock reads entries 1 to 10, one per round, and XORs each only
	 * into word 0 of the round key.
	 */
	static long[] RC = new long[11];

	/**
	 * Low-byte mask that hashWhirlpool uses to take one byte of the bit count at a time while
	 * adding it into the counter.
	 */
	static long byteMask;

	/**
	 * Pads the buffered tail, appends the 32-byte bit counter, compresses, and returns the eight
	 * state words byte-swapped into the result fields.
	 */
	public static final TMessageDigest512 finalizeWhirlpool(
			TWhirlpoolContext context) {
		TMessageDigest512 result = new TMessageDigest512();
		long[] block = (long[]) ArrayHelper.resize(new long[0], new long[8], false,
				true);

		// Appends the single padding byte 0x80 (-128 as a signed byte); this is safe because
		// hashWhirlpool always leaves BufferSize below 64.
		context.Buffer[context.BufferSize] = -128;
		++context.BufferSize;

		// If more than 32 bytes are now used, the counter cannot fit in this block. For example,
		// 40 buffered bytes become 41, so the block is zero-filled to 64 and compressed, and the
		// counter goes into a fresh block. With 31 bytes the count becomes 32 and no extra block
		// is needed.
		if (context.BufferSize > 32) {
			while (context.BufferSize < 64) {
				context.Buffer[context.BufferSize] = 0;
				++context.BufferSize;
			}

			long[][] blockRef = new long[1][];
			ArrayHelper.initArray(blockRef, 0);
			blockRef[0] = block;
			SBWhirlpool.prepareWhirlpoolBlock(context.Buffer, 0, blockRef);
			block = blockRef[0];

			long[][] stateRef = new long[1][];
			ArrayHelper.initArray(stateRef, 0);
			stateRef[0] = context.State;
			SBWhirlpool.hashWhirlpoolBlock(block, stateRef);
			context.State = stateRef[0];

			context.BufferSize = 0;
		}

		// Zero-fills up to byte 32 so that bytes 0..31 hold only the data, the padding byte or
		// zeros ahead of the counter.
		while (context.BufferSize < 32) {
			context.Buffer[context.BufferSize] = 0;
			++context.BufferSize;
		}

		// the bit count occupies the last 32 bytes of the final block
		SBBufferUtils.sbMove(context.BitsHashed, 0, context.Buffer, 32, 32);

		long[][] blockRef = new long[1][];
		ArrayHelper.initArray(blockRef, 0);
		blockRef[0] = block;
		SBWhirlpool.prepareWhirlpoolBlock(context.Buffer, 0, blockRef);

		block = blockRef[0];
		long[][] stateRef = new long[1][];
		ArrayHelper.initArray(stateRef, 0);
		stateRef[0] = context.State;
		SBWhirlpool.hashWhirlpoolBlock(block, stateRef);

		context.State = stateRef[0];
		// swapInt64 reverses the byte order of each state word before it is stored in the result.
		result.A1 = SBUtils.swapInt64(context.State[0]);
		result.B1 = SBUtils.swapInt64(context.State[1]);
		result.C1 = SBUtils.swapInt64(context.State[2]);
		result.D1 = SBUtils.swapInt64(context.State[3]);
		result.A2 = SBUtils.swapInt64(context.State[4]);
		result.B2 = SBUtils.swapInt64(context.State[5]);
		result.C2 = SBUtils.swapInt64(context.State[6]);
		result.D2 = SBUtils.swapInt64(context.State[7]);

		// The holder arrays let SBUtils.releaseArray replace the context's array references. After
		// this point the context keeps no message data, bit count or state.
		byte[][] bitsRef = new byte[1][];
		ArrayHelper.initArray(bitsRef, 0);
		bitsRef[0] = context.BitsHashed;
		SBUtils.releaseArray(bitsRef);
		context.BitsHashed = bitsRef[0];

		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initArray(bufferRef, 0);
		bufferRef[0] = context.Buffer;
		SBUtils.releaseArray(bufferRef);
		context.Buffer = bufferRef[0];

		context.State = new long[0];
		context.BufferSize = 0;
		return result;
	}

	/**
	 * Absorbs inlen bytes from input starting at offset. Full 64-byte blocks are compressed at
	 * once and any remainder is carried in context.Buffer, so BufferSize stays below 64 between
	 * calls.
	 */
	public static final void hashWhirlpool(TWhirlpoolContext context, byte[] input,
			int offset, int inlen) {
		long nb = 0;
		int i = 0;
		int k = 0;
		long[] block = new long[0];

		if (inlen == 0) {
			return;
		}

		// Converts the byte length to a bit count, kept to its low 32 bits.
		nb = 8L * inlen & 4294967295L;

		// add the number of hashed bits to the 256-bit big-endian counter
		for (i = 32 - 1; i >= 0; i--) {
			// k holds the running sum plus the carry from the less significant byte. For example,
			// inlen 3 gives nb 24: byte 31 gains 24, and any overflow above 255 carries into byte
			// 30 through k >>> 8.
			k += (context.BitsHashed[i] & 0xff) + ((int) (nb & byteMask) & 0xff);
			context.BitsHashed[i] = (byte) (k & 0xff);
			k = k >>> 8;
			nb >>>= 8;
		}

		// A block is completed only once the buffered and new bytes together reach 64. Otherwise
		// everything is buffered at the end of the method.
		if (context.BufferSize + inlen >= 64) {
			block = (long[]) ArrayHelper.resize(block, new long[8], false, true);
			// Tops the partial buffer up to 64 bytes from the input and compresses it. For
			// example, with BufferSize 10 and inlen 130, 54 bytes are moved and inlen drops to 76.
			if (context.BufferSize != 0) {
				i = (context.Buffer != null ? context.Buffer.length : 0)
						- context.BufferSize;
				SBBufferUtils.sbMove(input, offset, context.Buffer,
						context.BufferSize, i);

				offset += i;
				inlen -= i;

				long[][] blockRef = new long[1][];
				ArrayHelper.initArray(blockRef, 0);
				blockRef[0] = block;
				SBWhirlpool.prepareWhirlpoolBlock(context.Buffer, 0, blockRef);
				block = blockRef[0];

				long[][] stateRef = new long[1][];
				ArrayHelper.initArray(stateRef, 0);
				stateRef[0] = context.State;
				SBWhirlpool.hashWhirlpoolBlock(block, stateRef);
				context.State = stateRef[0];
				context.BufferSize = 0;
			}

			// Compresses whole blocks straight from input without copying them into the buffer.
			// Continuing the example, one block is hashed here and 12 bytes remain.
			while (inlen >= 64) {
				long[][] blockRef = new long[1][];
				ArrayHelper.initArray(blockRef, 0);
				blockRef[0] = block;
				SBWhirlpool.prepareWhirlpoolBlock(input, offset, blockRef);
				block = blockRef[0];

				long[][] stateRef = new long[1][];
				ArrayHelper.initArray(stateRef, 0);
				stateRef[0] = context.State;
				SBWhirlpool.hashWhirlpoolBlock(block, stateRef);
				context.State = stateRef[0];

				offset += 64;
				inlen -= 64;
			}

			// An exact multiple of 64 leaves nothing to buffer, and BufferSize is already 0.
			if (inlen == 0) {
				return;
			}
		}

		// Buffers the remainder; in the example this leaves BufferSize at 12.
		SBBufferUtils.sbMove(input, offset, context.Buffer, context.BufferSize,
				inlen);
		context.BufferSize += inlen;
	}

	/**
	 * Compresses one 8-word block into state[0] in place. r starts as the chaining state and
	 * serves as the round key, while t starts as state XOR block. Each of the 10 rounds first
	 * advances r, then transforms t keyed by the new r. The result is fed forward into the state.
	 */
	public static final void hashWhirlpoolBlock(long[] block, long[][] state) {
		long[] r = new long[0];
		long[] s = new long[0];
		long[] t = new long[0];
		s = (long[]) ArrayHelper.resize(s, new long[8], false, true);
		r = (long[]) ArrayHelper.resize(r, new long[8], false, true);
		r[0] = state[0][0];
		r[1] = state[0][1];
		r[2] = state[0][2];
		r[3] = state[0][3];
		r[4] = state[0][4];
		r[5] = state[0][5];
		r[6] = state[0][6];
		r[7] = state[0][7];

		t = (long[]) ArrayHelper.resize(t, new long[8], false, true);
		t[0] = r[0] ^ block[0];
		t[1] = r[1] ^ block[1];
		t[2] = r[2] ^ block[2];
		t[3] = r[3] ^ block[3];
		t[4] = r[4] ^ block[4];
		t[5] = r[5] ^ block[5];
		t[6] = r[6] ^ block[6];
		t[7] = r[7] ^ block[7];

		// Output word j takes byte 7-k of word (j-k) mod 8 through table Ck, so each round mixes
		// every input word into every output word.
		for (int i = 0; i < 10; i++) {
			// round key
			s[0] = C1[(int) (r[7] >>> 48 & 255L)]
					^ C2[(int) (r[6] >>> 40 & 255L)]
					^ C3[(int) (r[5] >>> 32 & 255L)]
					^ C4[(int) (r[4] >>> 24 & 255L)]
					^ C5[(int) (r[3] >>> 16 & 255L)]
					^ C6[(int) (r[2] >>> 8 & 255L)]
					^ C7[(int) (r[1] & 255L)]
					^ C0[(int) (r[0] >>> 56)] ^ RC[i + 1];
			s[1] = C1[(int) (r[0] >>> 48 & 255L)]
					^ C2[(int) (r[7] >>> 40 & 255L)]
					^ C3[(int) (r[6] >>> 32 & 255L)]
					^ C4[(int) (r[5] >>> 24 & 255L)]
					^ C5[(int) (r[4] >>> 16 & 255L)]
					^ C6[(int) (r[3] >>> 8 & 255L)]
					^ C7[(int) (r[2] & 255L)]
					^ C0[(int) (r[1] >>> 56)];
			s[2] = C1[(int) (r[1] >>> 48 & 255L)]
					^ C2[(int) (r[0] >>> 40 & 255L)]
					^ C3[(int) (r[7] >>> 32 & 255L)]
					^ C4[(int) (r[6] >>> 24 & 255L)]
					^ C5[(int) (r[5] >>> 16 & 255L)]
					^ C6[(int) (r[4] >>> 8 & 255L)]
					^ C7[(int) (r[3] & 255L)]
					^ C0[(int) (r[2] >>> 56)];
			s[3] = C1[(int) (r[2] >>> 48 & 255L)]
					^ C2[(int) (r[1] >>> 40 & 255L)]
					^ C3[(int) (r[0] >>> 32 & 255L)]
					^ C4[(int) (r[7] >>> 24 & 255L)]
					^ C5[(int) (r[6] >>> 16 & 255L)]
					^ C6[(int) (r[5] >>> 8 & 255L)]
					^ C7[(int) (r[4] & 255L)]
					^ C0[(int) (r[3] >>> 56)];
			s[4] = C1[(int) (r[3] >>> 48 & 255L)]
					^ C2[(int) (r[2] >>> 40 & 255L)]
					^ C3[(int) (r[1] >>> 32 & 255L)]
					^ C4[(int) (r[0] >>> 24 & 255L)]
					^ C5[(int) (r[7] >>> 16 & 255L)]
					^ C6[(int) (r[6] >>> 8 & 255L)]
					^ C7[(int) (r[5] & 255L)]
					^ C0[(int) (r[4] >>> 56)];
			s[5] = C1[(int) (r[4] >>> 48 & 255L)]
					^ C2[(int) (r[3] >>> 40 & 255L)]
					^ C3[(int) (r[2] >>> 32 & 255L)]
					^ C4[(int) (r[1] >>> 24 & 255L)]
					^ C5[(int) (r[0] >>> 16 & 255L)]
					^ C6[(int) (r[7] >>> 8 & 255L)]
					^ C7[(int) (r[6] & 255L)]
					^ C0[(int) (r[5] >>> 56)];
			s[6] = C1[(int) (r[5] >>> 48 & 255L)]
					^ C2[(int) (r[4] >>> 40 & 255L)]
					^ C3[(int) (r[3] >>> 32 & 255L)]
					^ C4[(int) (r[2] >>> 24 & 255L)]
					^ C5[(int) (r[1] >>> 16 & 255L)]
					^ C6[(int) (r[0] >>> 8 & 255L)]
					^ C7[(int) (r[7] & 255L)]
					^ C0[(int) (r[6] >>> 56)];
			s[7] = C1[(int) (r[6] >>> 48 & 255L)]
					^ C2[(int) (r[5] >>> 40 & 255L)]
					^ C3[(int) (r[4] >>> 32 & 255L)]
					^ C4[(int) (r[3] >>> 24 & 255L)]
					^ C5[(int) (r[2] >>> 16 & 255L)]
					^ C6[(int) (r[1] >>> 8 & 255L)]
					^ C7[(int) (r[0] & 255L)]
					^ C0[(int) (r[7] >>> 56)];

			// The whole new key must be built in s before r is overwritten, because every s word
			// reads several r words.
			r[0] = s[0];
			r[1] = s[1];
			r[2] = s[2];
			r[3] = s[3];
			r[4] = s[4];
			r[5] = s[5];
			r[6] = s[6];
			r[7] = s[7];

			// state transformation keyed with the round key
			s[0] = C1[(int) (t[7] >>> 48 & 255L)]
					^ C2[(int) (t[6] >>> 40 & 255L)]
					^ C3[(int) (t[5] >>> 32 & 255L)]
					^ C4[(int) (t[4] >>> 24 & 255L)]
					^ C5[(int) (t[3] >>> 16 & 255L)]
					^ C6[(int) (t[2] >>> 8 & 255L)]
					^ C7[(int) (t[1] & 255L)]
					^ C0[(int) (t[0] >>> 56)] ^ r[0];
			s[1] = C1[(int) (t[0] >>> 48 & 255L)]
					^ C2[(int) (t[7] >>> 40 & 255L)]
					^ C3[(int) (t[6] >>> 32 & 255L)]
					^ C4[(int) (t[5] >>> 24 & 255L)]
					^ C5[(int) (t[4] >>> 16 & 255L)]
					^ C6[(int) (t[3] >>> 8 & 255L)]
					^ C7[(int) (t[2] & 255L)]
					^ C0[(int) (t[1] >>> 56)] ^ r[1];
			s[2] = C1[(int) (t[1] >>> 48 & 255L)]
					^ C2[(int) (t[0] >>> 40 & 255L)]
					^ C3[(int) (t[7] >>> 32 & 255L)]
					^ C4[(int) (t[6] >>> 24 & 255L)]
					^ C5[(int) (t[5] >>> 16 & 255L)]
					^ C6[(int) (t[4] >>> 8 & 255L)]
					^ C7[(int) (t[3] & 255L)]
					^ C0[(int) (t[2] >>> 56)] ^ r[2];
			s[3] = C1[(int) (t[2] >>> 48 & 255L)]
					^ C2[(int) (t[1] >>> 40 & 255L)]
					^ C3[(int) (t[0] >>> 32 & 255L)]
					^ C4[(int) (t[7] >>> 24 & 255L)]
					^ C5[(int) (t[6] >>> 16 & 255L)]
					^ C6[(int) (t[5] >>> 8 & 255L)]
					^ C7[(int) (t[4] & 255L)]
					^ C0[(int) (t[3] >>> 56)] ^ r[3];
			s[4] = C1[(int) (t[3] >>> 48 & 255L)]
					^ C2[(int) (t[2] >>> 40 & 255L)]
					^ C3[(int) (t[1] >>> 32 & 255L)]
					^ C4[(int) (t[0] >>> 24 & 255L)]
					^ C5[(int) (t[7] >>> 16 & 255L)]
					^ C6[(int) (t[6] >>> 8 & 255L)]
					^ C7[(int) (t[5] & 255L)]
					^ C0[(int) (t[4] >>> 56)] ^ r[4];
			s[5] = C1[(int) (t[4] >>> 48 & 255L)]
					^ C2[(int) (t[3] >>> 40 & 255L)]
					^ C3[(int) (t[2] >>> 32 & 255L)]
					^ C4[(int) (t[1] >>> 24 & 255L)]
					^ C5[(int) (t[0] >>> 16 & 255L)]
					^ C6[(int) (t[7] >>> 8 & 255L)]
					^ C7[(int) (t[6] & 255L)]
					^ C0[(int) (t[5] >>> 56)] ^ r[5];
			s[6] = C1[(int) (t[5] >>> 48 & 255L)]
					^ C2[(int) (t[4] >>> 40 & 255L)]
					^ C3[(int) (t[3] >>> 32 & 255L)]
					^ C4[(int) (t[2] >>> 24 & 255L)]
					^ C5[(int) (t[1] >>> 16 & 255L)]
					^ C6[(int) (t[0] >>> 8 & 255L)]
					^ C7[(int) (t[7] & 255L)]
					^ C0[(int) (t[6] >>> 56)] ^ r[6];
			s[7] = C1[(int) (t[6] >>> 48 & 255L)]
					^ C2[(int) (t[5] >>> 40 & 255L)]
					^ C3[(int) (t[4] >>> 32 & 255L)]
					^ C4[(int) (t[3] >>> 24 & 255L)]
					^ C5[(int) (t[2] >>> 16 & 255L)]
					^ C6[(int) (t[1] >>> 8 & 255L)]
					^ C7[(int) (t[0] & 255L)]
					^ C0[(int) (t[7] >>> 56)] ^ r[7];

			// t is copied only after all eight s words exist, for the same reason. After the last
			// round s and t hold the same words, which the feedforward below uses.
			t[0] = s[0];
			t[1] = s[1];
			t[2] = s[2];
			t[3] = s[3];
			t[4] = s[4];
			t[5] = s[5];
			t[6] = s[6];
			t[7] = s[7];
		}

		// XORs in both the old state and the block, so the result depends on the chaining value as
		// well as the cipher output.
		state[0][0] = state[0][0] ^ block[0] ^ s[0];
		state[0][1] = state[0][1] ^ block[1] ^ s[1];
		state[0][2] = state[0][2] ^ block[2] ^ s[2];
		state[0][3] = state[0][3] ^ block[3] ^ s[3];
		state[0][4] = state[0][4] ^ block[4] ^ s[4];
		state[0][5] = state[0][5] ^ block[5] ^ s[5];
		state[0][6] = state[0][6] ^ block[6] ^ s[6];
		state[0][7] = state[0][7] ^ block[7] ^ s[7];
	}

	/**
	 * Sizes the counter to 32 bytes, the buffer to 64 bytes and the state to 8 words through
	 * ArrayHelper.resize, then zeroes them all. A fresh context, or one emptied by
	 * finalizeWhirlpool, must pass through here before hashing.
	 */
	public static final void initializeWhirlpool(TWhirlpoolContext context) {
		context.BitsHashed = (byte[]) ArrayHelper.resize(context.BitsHashed,
				new byte[32], false, true);
		SBBufferUtils.zeroBytes(context.BitsHashed);
		context.Buffer = (byte[]) ArrayHelper.resize(context.Buffer,
				new byte[64], false, true);
		SBBufferUtils.zeroBytes(context.Buffer);

		context.State = (long[]) ArrayHelper.resize(context.State,
				new long[8], false, true);

		for (int i = 0; i < 8; i++) {
			context.State[i] = 0;
		}

		context.BufferSize = 0;
	}

	/**
	 * Reads 64 bytes from buffer at offset into dest[0][0..7] as big-endian words. The caller must
	 * supply at least 64 readable bytes and an 8-word destination.
	 */
	public static final void prepareWhirlpoolBlock(byte[] buffer, int offset,
			long[][] dest) {
		int i = 0;
		for (i = 0; i < 8; i++) {
			// Byte offset holds the most significant bits, so bytes 01 02 03 04 05 06 07 08 become
			// 0x0102030405060708.
			dest[0][i] = ((long) (buffer[0 + offset + 1] & 0xff) << 48)
					^ ((long) (buffer[0 + offset] & 0xff) << 56)
					^ ((long) (buffer[0 + offset + 2] & 0xff) << 40)
					^ ((long) (buffer[0 + offset + 3] & 0xff) << 32)
					^ ((long) (buffer[0 + offset + 4] & 0xff) << 24)
					^ ((long) (buffer[0 + offset + 5] & 0xff) << 16)
					^ ((long) (buffer[0 + offset + 6] & 0xff) << 8)
					^ (buffer[0 + offset + 7] & 0xff);
			offset += 8;
		}
	}

	// the lookup tables and round constants are decoded from embedded data
	static {
		ArrayHelper.fillFromString("", C0, 256);
		ArrayHelper.fillFromString("", C1, 256);
		ArrayHelper.fillFromString("", C2, 256);
		ArrayHelper.fillFromString("", C3, 256);
		ArrayHelper.fillFromString("", C4, 256);
		ArrayHelper.fillFromString("", C5, 256);
		ArrayHelper.fillFromString("", C6, 256);
		ArrayHelper.fillFromString("", C7, 256);
		ArrayHelper.fillFromString("", RC, 11);
		// hashWhirlpool's counter update reads this mask, so it must be set before any hashing.
		byteMask = 255L;
	}

}
