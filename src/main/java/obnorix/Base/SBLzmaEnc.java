/*
 * Turns an input stream into LZMA-coded bytes through one shared TElLzmaEnc: lzmaEnc_Create
 * applies default properties, lzmaEnc_SetProps may replace them, and lzmaEnc_Encode then resets
 * the models and range coder and loops, refilling the Window and letting encodeNext code one
 * symbol at a time. encodeNext picks between a repeated distance, a hash-chain match and a
 * literal, and writes it through the tree, reverse, direct and length coders. Every coded bit ends
 * in the range coder, whose shiftLow hands bytes to a block buffer that flush passes to the output
 * stream. The state number and the four reps change on each symbol and must stay in step with
 * SBLzmaDec, which makes the same updates.
 */
package obnorix.Base;

/**
 * The LZMA encoder SBLzma drives. The handle is a TElLzmaEnc holding the models and the range
 * encoder; matches are found with a hash chain over a window that keeps dictSize bytes behind
 * the current position, and the parse takes the longest match (a repeated distance when it is as
 * good) at each position. The output is a plain LZMA stream that any LZMA decoder reads with the
 * properties lzmaEnc_WriteProperties gives.
 */
public final class SBLzmaEnc
{
	static final int kMatchMaxLen = 273;
	static final int kHashBits = 16;
	static final int kBlockSize = 1 << 16;

	public static final Object lzmaEnc_Create(ISzAlloc alloc)
	{
		TElLzmaEnc p = new TElLzmaEnc();
		TElLzmaEncProps props = new TElLzmaEncProps();
		lzmaEncProps_Init(props);
		lzmaEnc_SetProps(p, props);
		return p;
	}

	public static final void lzmaEnc_Destroy(Object p, ISzAlloc alloc, ISzAlloc allocBig)
	{
		if (p == null)
			return;
		TElLzmaEnc e = (TElLzmaEnc) p;
		e.litProbs = null;
		e.matchFinderObj = null;
		e.rc.bufBase = null;
	}

	/**
	 * Negative values, and zero for dictSize and mc, mean unset; lzmaEnc_SetProps replaces each of
	 * them with a default.
	 */
	public static final void lzmaEncProps_Init(TElLzmaEncProps p)
	{
		p.level = 5;
		p.dictSize = 0;
		p.mc = 0;
		p.reduceSize = -1;
		p.lc = p.lp = p.pb = p.algo = p.fb = p.btMode = p.numHashBytes = p.numThreads = -1;
		p.writeEndMark = false;
	}

	/**
	 * Fills the unset properties from the level (1 to 9: dictionary 64 KB to 64 MB, chain depth
	 * from 32 to 208 candidates) and takes them over. Returns SZ_ERROR_PARAM for values outside
	 * what the format holds.
	 */
	public static final int lzmaEnc_SetProps(Object handle, TElLzmaEncProps props)
	{
		TElLzmaEnc p = (TElLzmaEnc) handle;
		int level = props.level < 0 ? 5 : props.level;
		// Level 1 gives 1 << 16 (64 KB), level 5 gives 1 << 24 (16 MB), level 6 gives 32 MB and
		// higher levels 64 MB.
		int dictSize = props.dictSize != 0 ? props.dictSize : (level <= 5 ? 1 << (level * 2 + 14) : (level == 6 ? 1 << 25 : 1 << 26));
		// An input known to be smaller than the dictionary shrinks it to the input size, but never
		// below 4096 bytes.
		if (props.reduceSize >= 0 && props.reduceSize < dictSize)
			dictSize = (int) Math.max(props.reduceSize, 4096);
		int lc = props.lc < 0 ? 3 : props.lc;
		int lp = props.lp < 0 ? 0 : props.lp;
		int pb = props.pb < 0 ? 2 : props.pb;
		int fb = props.fb < 0 ? (level < 7 ? 32 : 64) : props.fb;
		// Example: level 5 takes fb 32, so the chain walk tries at most 16 + 16 * 2 = 48
		// candidates.
		int mc = props.mc != 0 ? props.mc : 16 + (fb >> 1) * (level < 5 ? 1 : level - 3);
		if (lc > 8 || lp > 4 || pb > 4 || dictSize < 0 || dictSize > (3 << 29) || fb < 5 || fb > kMatchMaxLen)
			return SBLzmaCommon.SZ_ERROR_PARAM;
		p.dictSize = dictSize;
		p.lc = lc;
		p.lp = lp;
		p.pb = pb;
		p.lclp = lc + lp;
		p.lpMask = (1 << lp) - 1;
		p.pbMask = (1 << pb) - 1;
		p.numFastBytes = fb;
		p.matchFinderBase.cutValue = mc;
		p.writeEndMark = props.writeEndMark;
		return SBLzmaCommon.SZ_OK;
	}

	/**
	 * Writes the 5 property bytes: (pb * 5 + lp) * 9 + lc, then the dictionary size
	 * little-endian. size carries the room on entry and the bytes written on exit.
	 */
	public static final int lzmaEnc_WriteProperties(Object handle, byte[] props, TSBLong size)
	{
		TElLzmaEnc p = (TElLzmaEnc) handle;
		if (size.value < 5)
			return SBLzmaCommon.SZ_ERROR_PARAM;
		size.value = 5;
		// The defaults lc 3, lp 0, pb 2 give (2 * 5 + 0) * 9 + 3 = 93.
		props[0] = (byte) ((p.pb * 5 + p.lp) * 9 + p.lc);
		for (int i = 0; i < 4; i++)
			props[1 + i] = (byte) (p.dictSize >>> (8 * i));
		return SBLzmaCommon.SZ_OK;
	}

	/**
	 * Compresses all of inStream to outStream. Returns SZ_OK, SZ_ERROR_READ or SZ_ERROR_WRITE for
	 * a failing stream, SZ_ERROR_PROGRESS when progress asks to stop.
	 */
	public static final int lzmaEnc_Encode(Object handle, ISeqOutStream outStream, ISeqInStream inStream,
		ICompressProgress progress, ISzAlloc alloc, ISzAlloc allocBig)
	{
		TElLzmaEnc p = (TElLzmaEnc) handle;
		Window w = new Window();
		p.matchFinderObj = w;
		w.dictSize = p.dictSize;
		w.stream = inStream;
		// Resets the range coder and every probability, so the same handle can code another
		// stream.
		init(p, outStream);

		while (true)
		{
			int res = w.fill();
			if (res != SBLzmaCommon.SZ_OK)
				return res;
			// readNow is set only when fill has read something, so progress is reported after
			// input arrives, with bytes read and bytes output so far.
			if (w.readNow && progress != null && progress.Progress != null)
			{
				w.readNow = false;
				if (progress.Progress.invoke(progress, w.end, p.rc.processed + p.rc.buf) != 0)
					return SBLzmaCommon.SZ_ERROR_PROGRESS;
			}
			if (w.pos >= w.end)
				break;
			encodeNext(p, w);
			if (p.rc.res != SBLzmaCommon.SZ_OK)
				return p.rc.res;
		}
		// The end marker is a match whose distance field is all ones (slot 63, 26 direct bits,
		// align 15 gives 0xFFFFFFFF), which SBLzmaDec treats as the end of the stream.
		if (p.writeEndMark)
		{
			int posState = w.pos & p.pbMask;
			encodeBit(p, p.isMatch[p.state], posState, 1);
			encodeBit(p, p.isRep, p.state, 0);
			p.state = p.state < 7 ? 7 : 10;
			encodeLen(p, p.lenEnc.p, 0, posState);
			encodeTree(p, p.posSlotEncoder[0], 0, 6, 63);
			encodeDirect(p, (1 << 26) - 1, 26);
			encodeReverse(p, p.posAlignEncoder, 0, 4, 15);
		}
		// Five shifts push out the cached byte and all four bytes of low, so the decoder's 5-byte
		// start and the last symbols are all in the output.
		for (int i = 0; i < 5; i++)
			shiftLow(p.rc);
		flush(p.rc);
		p.finished = true;
		return p.rc.res;
	}

	/** The input window: absolute positions, dictSize bytes kept behind pos for matches. */
	static final class Window
	{
		ISeqInStream stream;
		int dictSize;
		byte[] buf = new byte[kBlockSize];
		int[] chain = new int[kBlockSize];
		int[] head = new int[1 << kHashBits];
		/**
		 * Absolute position of buf[0]; buf and chain are indexed by absolute position minus base.
		 */
		int base;
		int pos;
		int end;
		boolean eof;
		boolean readNow;

		/** Reads until a whole longest match is ahead of pos or the stream ends. */
		int fill()
		{
			// Keeping kMatchMaxLen + 1 bytes ahead lets match search and common compare without
			// reaching past end, except at the end of the stream.
			while (!eof && end - pos < kMatchMaxLen + 1)
			{
				if (end - base + kBlockSize > buf.length)
				{
					// Keeps dictSize + 1 bytes behind pos and drops everything older; chain
					// entries move along with their bytes.
					int drop = Math.max(0, pos - dictSize - 1 - base);
					if (drop > 0)
					{
						System.arraycopy(buf, drop, buf, 0, end - base - drop);
						System.arraycopy(chain, drop, chain, 0, end - base - drop);
						base += drop;
					}
					// If dropping old bytes left too little room, buf and chain grow to twice
					// their size, or more if one more block still wouldn't fit.
					if (end - base + kBlockSize > buf.length)
					{
						int size = Math.max(buf.length * 2, end - base + kBlockSize);
						buf = java.util.Arrays.copyOf(buf, size);
						chain = java.util.Arrays.copyOf(chain, size);
					}
				}
				TSBLong size = new TSBLong();
				size.value = kBlockSize;
				int res = stream.Read.invoke(stream, buf, end - base, size);
				if (res != SBLzmaCommon.SZ_OK)
					return SBLzmaCommon.SZ_ERROR_READ;
				// A read that returns no bytes marks the end of the input; later fill calls stop
				// reading.
				if (size.value <= 0)
					eof = true;
				end += (int) size.value;
				readNow = true;
			}
			return SBLzmaCommon.SZ_OK;
		}

		int at(int abs)
		{
			return buf[abs - base] & 0xff;
		}

		int hash(int abs)
		{
			// Multiplies the three bytes at abs and keeps the top kHashBits bits as the head
			// index.
			return ((at(abs) | (at(abs + 1) << 8) | (at(abs + 2) << 16)) * 0x9E3779B1) >>> (32 - kHashBits);
		}

		void insert(int abs)
		{
			if (abs + 2 < end)
			{
				int h = hash(abs);
				chain[abs - base] = head[h];
				// Positions are stored plus one so that a zero in head or chain ends the chain.
				head[h] = abs + 1;
			}
		}

		int common(int from, int limit)
		{
			int len = 0;
			while (len < limit && buf[from + len - base] == buf[pos + len - base])
				len++;
			return len;
		}
	}

	static void init(TElLzmaEnc p, ISeqOutStream outStream)
	{
		TElRangeEnc rc = p.rc;
		rc.outStream = outStream;
		rc.low = 0;
		rc.range = 0xFFFFFFFF;
		rc.cache = 0;
		// cacheSize 1 with cache 0 makes the first byte written a zero, the byte SBLzmaDec checks
		// before it reads the code.
		rc.cacheSize = 1;
		rc.bufBase = new byte[kBlockSize];
		rc.buf = 0;
		rc.processed = 0;
		rc.res = SBLzmaCommon.SZ_OK;
		p.state = 0;
		p.reps[0] = p.reps[1] = p.reps[2] = p.reps[3] = 1;
		p.litProbs = new int[0x300 << p.lclp];
		int[][][] tables = {p.isMatch, p.isRep0Long, p.posSlotEncoder,
			{p.isRep, p.isRepG0, p.isRepG1, p.isRepG2, p.posEncoders, p.posAlignEncoder, p.litProbs},
			{p.lenEnc.p.choice, p.lenEnc.p.choice2, p.lenEnc.p.low, p.lenEnc.p.mid, p.lenEnc.p.high},
			{p.repLenEnc.p.choice, p.repLenEnc.p.choice2, p.repLenEnc.p.low, p.repLenEnc.p.mid, p.repLenEnc.p.high}};
		// 1024 is half of the 2048 scale encodeBit uses, so every bit starts at even odds.
		for (int[][] table : tables)
			for (int[] probs : table)
				java.util.Arrays.fill(probs, 1024);
		p.nowPos64 = 0;
		p.finished = false;
	}

	/** Chooses and writes the next literal or match at w.pos, then moves past it. */
	static void encodeNext(TElLzmaEnc p, Window w)
	{
		int pos = w.pos;
		int avail = Math.min(kMatchMaxLen, w.end - pos);
		int repIndex = 0, repLen = 0;
		for (int i = 0; i < 4 && avail >= 2; i++)
		{
			int d = p.reps[i];
			// A repeated distance reaching before the window start or position 0 can't be compared
			// and is skipped.
			if (pos - d < 0 || pos - d < w.base)
				continue;
			int len = w.common(pos - d, avail);
			if (len > repLen)
			{
				repLen = len;
				repIndex = i;
			}
		}
		int mainLen = 0, mainDist = 0;
		if (avail >= 3)
		{
			int cand = w.head[w.hash(pos)] - 1;
			// head is never shifted on compaction, so the cand >= w.base test also ends the walk
			// at entries whose bytes were dropped.
			for (int count = p.matchFinderBase.cutValue; cand >= w.base && pos - cand <= p.dictSize && count > 0; count--)
			{
				int len = w.common(cand, avail);
				if (len > mainLen)
				{
					mainLen = len;
					mainDist = pos - cand;
					if (len == avail)
						break;
				}
				cand = w.chain[cand - w.base] - 1;
			}
			// A short match far away costs more than its literals.
			if (mainLen == 3 && mainDist > (1 << 14))
				mainLen = 0;
		}
		int posState = pos & p.pbMask;
		int len;
		// A repeated distance wins when it is at most one byte shorter, since it costs no distance
		// bits: repLen 5 beats mainLen 6, but not mainLen 7.
		if (repLen >= 2 && repLen + 1 >= mainLen)
		{
			len = repLen;
			encodeBit(p, p.isMatch[p.state], posState, 1);
			encodeBit(p, p.isRep, p.state, 1);
			int dist = p.reps[repIndex];
			if (repIndex == 0)
			{
				encodeBit(p, p.isRepG0, p.state, 0);
				encodeBit(p, p.isRep0Long[p.state], posState, 1);
			}
			else
			{
				encodeBit(p, p.isRepG0, p.state, 1);
				if (repIndex == 1)
					encodeBit(p, p.isRepG1, p.state, 0);
				else
				{
					encodeBit(p, p.isRepG1, p.state, 1);
					encodeBit(p, p.isRepG2, p.state, repIndex - 2);
					// Rep2 and rep3 move to the front and the entries before them shift down by
					// one, as SBLzmaDec does.
					if (repIndex == 3)
						p.reps[3] = p.reps[2];
					p.reps[2] = p.reps[1];
				}
				p.reps[1] = p.reps[0];
				p.reps[0] = dist;
			}
			encodeLen(p, p.repLenEnc.p, len - 2, posState);
			p.state = p.state < 7 ? 8 : 11;
		}
		else if (mainLen >= 3)
		{
			len = mainLen;
			encodeBit(p, p.isMatch[p.state], posState, 1);
			encodeBit(p, p.isRep, p.state, 0);
			encodeLen(p, p.lenEnc.p, len - 2, posState);
			// The stream holds distance minus one; reps keep the real distance.
			int dist = mainDist - 1;
			int slot = posSlot(dist);
			// The slot's context is the length: lengths 2, 3 and 4 each have their own tree, and
			// all longer lengths share the fourth.
			encodeTree(p, p.posSlotEncoder[Math.min(len - 2, 3)], 0, 6, slot);
			if (slot >= 4)
			{
				// Example: distance 101 is coded as 100, slot 13, so footerBits 5, base 96,
				// reduced 4, reverse-coded at posEncoders offset 82.
				int footerBits = (slot >>> 1) - 1;
				int base = (2 | (slot & 1)) << footerBits;
				int reduced = dist - base;
				if (slot < 14)
					encodeReverse(p, p.posEncoders, base - slot - 1, footerBits, reduced);
				else
				{
					encodeDirect(p, reduced >>> 4, footerBits - 4);
					encodeReverse(p, p.posAlignEncoder, 0, 4, reduced & 15);
				}
			}
			p.reps[3] = p.reps[2];
			p.reps[2] = p.reps[1];
			p.reps[1] = p.reps[0];
			p.reps[0] = mainDist;
			p.state = p.state < 7 ? 7 : 10;
		}
		else
		{
			len = 1;
			encodeBit(p, p.isMatch[p.state], posState, 0);
			int prevByte = pos > 0 ? w.at(pos - 1) : 0;
			// Example with lc 3, lp 0 and previous byte 0xA5: 0xA5 >>> 5 = 5, so the literal uses
			// the table at 0x300 * 5.
			int base = 0x300 * (((pos & p.lpMask) << p.lc) + (prevByte >>> (8 - p.lc)));
			int symbol = w.at(pos);
			// After a match, while the bits agree with the byte at rep0 the model also depends on
			// that byte's bit; from the first bit that differs on, the plain context is used.
			if (p.state >= 7)
			{
				int matchByte = w.at(pos - p.reps[0]);
				int context = 1;
				boolean same = true;
				for (int i = 7; i >= 0; i--)
				{
					int bit = (symbol >>> i) & 1;
					int index = context;
					if (same)
					{
						int matchBit = (matchByte >>> i) & 1;
						index += (1 + matchBit) << 8;
						same = matchBit == bit;
					}
					encodeBit(p, p.litProbs, base + index, bit);
					context = (context << 1) | bit;
				}
			}
			else
				encodeTree(p, p.litProbs, base, 8, symbol);
			// State after a literal: 0 to 3 go to 0, 4 to 9 drop by 3, 10 and 11 drop by 6.
			p.state = p.state < 4 ? 0 : (p.state < 10 ? p.state - 3 : p.state - 6);
		}
		// Every covered position joins the hash chain, so later matches can start inside this one.
		for (int i = 0; i < len; i++)
		{
			w.insert(w.pos);
			w.pos++;
		}
		p.nowPos64 += len;
	}

	static int posSlot(int dist)
	{
		if (dist < 4)
			return dist;
		// n is the index of the top set bit, and the slot adds the bit below it: distance 100
		// (binary 1100100) has n 6, next bit 1, slot 13.
		int n = 31 - Integer.numberOfLeadingZeros(dist);
		return (n << 1) | ((dist >>> (n - 1)) & 1);
	}

	static void encodeLen(TElLzmaEnc p, TElLenEnc lenEnc, int len, int posState)
	{
		// len is the match length minus two: 0 to 7 use the low tree of posState, 8 to 15 the mid
		// tree, 16 and above the shared 8-bit high tree.
		if (len < 8)
		{
			encodeBit(p, lenEnc.choice, 0, 0);
			encodeTree(p, lenEnc.low, posState << 3, 3, len);
		}
		else if (len < 16)
		{
			encodeBit(p, lenEnc.choice, 0, 1);
			encodeBit(p, lenEnc.choice2, 0, 0);
			encodeTree(p, lenEnc.mid, posState << 3, 3, len - 8);
		}
		else
		{
			encodeBit(p, lenEnc.choice, 0, 1);
			encodeBit(p, lenEnc.choice2, 0, 1);
			encodeTree(p, lenEnc.high, 0, 8, len - 16);
		}
	}

	static void encodeTree(TElLzmaEnc p, int[] probs, int base, int numBits, int symbol)
	{
		int m = 1;
		// Bits go most significant first; m is the path through the tree and picks each bit's
		// probability.
		for (int i = numBits - 1; i >= 0; i--)
		{
			int bit = (symbol >>> i) & 1;
			encodeBit(p, probs, base + m, bit);
			m = (m << 1) | bit;
		}
	}

	static void encodeReverse(TElLzmaEnc p, int[] probs, int base, int numBits, int symbol)
	{
		int m = 1;
		// Same tree walk as encodeTree, but bits are taken least significant first.
		for (int i = 0; i < numBits; i++)
		{
			int bit = symbol & 1;
			encodeBit(p, probs, base + m, bit);
			m = (m << 1) | bit;
			symbol >>>= 1;
		}
	}

	static void encodeDirect(TElLzmaEnc p, int value, int numBits)
	{
		TElRangeEnc rc = p.rc;
		for (int i = numBits - 1; i >= 0; i--)
		{
			// Direct bits have a fixed probability of one half: range halves and low takes the
			// upper half for a 1.
			rc.range >>>= 1;
			if (((value >>> i) & 1) != 0)
				rc.low += rc.range & 0xffffffffL;
			if (Integer.compareUnsigned(rc.range, 1 << 24) < 0)
			{
				rc.range <<= 8;
				shiftLow(rc);
			}
		}
	}

	static void encodeBit(TElLzmaEnc p, int[] probs, int index, int bit)
	{
		TElRangeEnc rc = p.rc;
		int prob = probs[index];
		// prob is the chance of a 0 on a 2048 scale; after each bit it moves 1/32 of the way
		// toward the bit seen.
		int bound = (rc.range >>> 11) * prob;
		if (bit == 0)
		{
			rc.range = bound;
			probs[index] = prob + ((2048 - prob) >>> 5);
		}
		else
		{
			rc.low += bound & 0xffffffffL;
			rc.range -= bound;
			probs[index] = prob - (prob >>> 5);
		}
		// Range stays at or above 2 ^ 24; each shift by 8 sends one byte of low out through
		// shiftLow.
		if (Integer.compareUnsigned(rc.range, 1 << 24) < 0)
		{
			rc.range <<= 8;
			shiftLow(rc);
		}
	}

	static void shiftLow(TElRangeEnc rc)
	{
		int high = (int) (rc.low >>> 32);
		// A top byte of 0xFF could still take a carry, so it isn't written yet; cacheSize counts
		// such deferred bytes.
		if (high != 0 || rc.low < 0xFF000000L)
		{
			int temp = rc.cache & 0xff;
			do
			{
				// A carry (high 1) adds one to the cached byte and turns each deferred 0xFF into
				// 0x00 through the byte cast.
				writeByte(rc, (byte) (temp + high));
				temp = 0xff;
			}
			while (--rc.cacheSize != 0);
			rc.cache = (byte) (rc.low >>> 24);
		}
		rc.cacheSize++;
		// low keeps its lower 24 bits, moved up one byte; bit 32 then holds any carry from later
		// additions.
		rc.low = (rc.low & 0x00FFFFFFL) << 8;
	}

	static void writeByte(TElRangeEnc rc, byte b)
	{
		rc.bufBase[rc.buf++] = b;
		if (rc.buf == rc.bufBase.length)
			flush(rc);
	}

	static void flush(TElRangeEnc rc)
	{
		// Write must report the full count; after the first failure nothing more is written and
		// rc.res keeps SZ_ERROR_WRITE, which lzmaEnc_Encode returns.
		if (rc.res == SBLzmaCommon.SZ_OK && rc.buf > 0
			&& rc.outStream.Write.invoke(rc.outStream, rc.bufBase, rc.buf) != rc.buf)
			rc.res = SBLzmaCommon.SZ_ERROR_WRITE;
		rc.processed += rc.buf;
		rc.buf = 0;
	}
}
