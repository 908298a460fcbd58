package obnorix.Base;

/**
 * The LZMA decoder SBLzma drives: range decoder, literal/match/rep models and the sliding
 * dictionary, all held in TElLzmaDec. Input may arrive in pieces of any size: when fewer than
 * LZMA_REQUIRED_INPUT_MAX bytes remain, the next symbol is first decoded dry (no model or state
 * change) and, if the input ends inside it, the rest is kept in tempBuf for the next call.
 */
public final class SBLzmaDec
{
	static final int LZMA_REQUIRED_INPUT_MAX = 20;
	static final int kMatchSpecLenStart = 274;

	static final int IsMatch = 0;
	static final int IsRep = IsMatch + (12 << 4);
	static final int IsRepG0 = IsRep + 12;
	static final int IsRepG1 = IsRepG0 + 12;
	static final int IsRepG2 = IsRepG1 + 12;
	static final int IsRep0Long = IsRepG2 + 12;
	static final int PosSlot = IsRep0Long + (12 << 4);
	static final int SpecPos = PosSlot + (4 << 6);
	static final int Align = SpecPos + 128 - 14;
	static final int LenCoder = Align + 16;
	static final int RepLenCoder = LenCoder + 2 + 256 + 256;
	static final int Literal = RepLenCoder + 2 + 256 + 256;

	// Offsets inside a length coder: choice, choice2, low[16][8], mid[16][8], high[256].
	static final int LenChoice2 = 1, LenLow = 2, LenMid = LenLow + 128, LenHigh = LenMid + 128;

	public static final void lzmaDec_Construct(TElLzmaDec p)
	{
		p.dic = null;
		p.probs = null;
	}

	/**
	 * Parses the 5 property bytes (lc/lp/pb, then the dictionary size little-endian) and sizes the
	 * models and the dictionary. Returns SZ_ERROR_UNSUPPORTED for bad properties.
	 */
	public static final int lzmaDec_Allocate(TElLzmaDec p, byte[] props, int propsSize, ISzAlloc alloc)
	{
		if (propsSize < 5)
			return SBLzmaCommon.SZ_ERROR_UNSUPPORTED;
		int d = props[0] & 0xff;
		if (d >= 9 * 5 * 5)
			return SBLzmaCommon.SZ_ERROR_UNSUPPORTED;
		long dicSize = (props[1] & 0xffL) | ((props[2] & 0xffL) << 8) | ((props[3] & 0xffL) << 16) | ((props[4] & 0xffL) << 24);
		if (dicSize < 4096)
			dicSize = 4096;
		if (dicSize > Integer.MAX_VALUE - 16)
			return SBLzmaCommon.SZ_ERROR_MEM;
		p.prop = new TElLzmaProps();
		p.prop.lc = d % 9;
		d /= 9;
		p.prop.lp = d % 5;
		p.prop.pb = d / 5;
		p.prop.dicSize = (int) dicSize;
		p.numProbs = Literal + (0x300 << (p.prop.lc + p.prop.lp));
		p.probs = new int[p.numProbs];
		p.dicBufSize = (int) dicSize;
		p.dic = new byte[p.dicBufSize];
		return SBLzmaCommon.SZ_OK;
	}

	public static final void lzmaDec_Init(TElLzmaDec p)
	{
		p.needFlush = 1;
		p.remainLen = 0;
		p.tempBufSize = 0;
		p.processedPos = 0;
		p.checkDicSize = 0;
		p.needInitState = 1;
		p.dicPos = 0;
	}

	public static final void lzmaDec_Free(TElLzmaDec p, ISzAlloc alloc)
	{
		p.probs = null;
		p.dic = null;
	}

	/**
	 * Decodes into dest from destOffset. destLen carries the room on entry and the bytes written on
	 * exit; srcLen the bytes available from srcOffset on entry and the bytes consumed on exit.
	 * Returns SZ_OK, or SZ_ERROR_DATA for a corrupt stream.
	 */
	public static final int lzmaDec_DecodeToBuf(TElLzmaDec p, byte[] dest, int destOffset, TSBLong destLen,
		byte[] src, int srcOffset, TSBLong srcLen, TSBLzmaFinishMode finishMode, TSBLzmaStatus status)
	{
		int room = (int) destLen.value;
		int avail = (int) srcLen.value;
		// The input seen by this call: what tempBuf kept from the last call, then src.
		int kept = p.tempBufSize;
		byte[] in = new byte[kept + avail];
		System.arraycopy(p.tempBuf, 0, in, 0, kept);
		System.arraycopy(src, srcOffset, in, kept, avail);
		Cursor c = new Cursor(p, in);
		int written = 0;
		int res = SBLzmaCommon.SZ_OK;
		boolean needInput = false;

		if (p.needInitState != 0)
		{
			for (int i = 0; i < p.numProbs; i++)
				p.probs[i] = 1024;
			p.reps[0] = p.reps[1] = p.reps[2] = p.reps[3] = 1;
			p.state = 0;
			p.needInitState = 0;
		}

		while (true)
		{
			if (p.needFlush != 0)
			{
				// The range decoder starts with a zero byte and the 32-bit code.
				needInput = in.length - c.pos < 5;
				if (needInput)
					break;
				if (in[c.pos] != 0)
				{
					res = SBLzmaCommon.SZ_ERROR_DATA;
					break;
				}
				p.code = ((in[c.pos + 1] & 0xff) << 24) | ((in[c.pos + 2] & 0xff) << 16) | ((in[c.pos + 3] & 0xff) << 8) | (in[c.pos + 4] & 0xff);
				p.range = 0xFFFFFFFF;
				c.pos += 5;
				c.range = p.range;
				c.code = p.code;
				p.needFlush = 0;
			}
			if (p.remainLen >= kMatchSpecLenStart)
				break;
			// A match left over from the last call (or from the last symbol) is copied first.
			while (p.remainLen > 0 && written < room)
			{
				put(p, p.dic[dicIndex(p, p.reps[0])], dest, destOffset + written++);
				p.remainLen--;
			}
			// With the output complete and the end demanded, only an end marker may follow.
			boolean atEnd = written >= room;
			if (atEnd && (finishMode != TSBLzmaFinishMode.LZMA_FINISH_END || p.remainLen != 0 || c.pos >= in.length))
				break;
			if (atEnd || in.length - c.pos < LZMA_REQUIRED_INPUT_MAX)
			{
				// Near the end of the input: go on only if the whole next symbol is here.
				Cursor dry = new Cursor(p, in);
				dry.pos = c.pos;
				dry.dry = true;
				int kind = decodeSymbol(p, dry, null, 0);
				dry.normalize();
				needInput = kind == -1 || dry.eof;
				if (needInput)
					break;
				if (atEnd && kind != 2)
				{
					res = SBLzmaCommon.SZ_ERROR_DATA;
					break;
				}
			}
			int r = decodeSymbol(p, c, dest, destOffset + written);
			if (r == -2)
			{
				res = SBLzmaCommon.SZ_ERROR_DATA;
				break;
			}
			if (r == 1)
				written++;
			// Reading the byte the last bit made room for leaves no flush byte behind.
			c.normalize();
			p.range = c.range;
			p.code = c.code;
		}

		// What is left unread is either kept for the next call (input ran out inside a symbol)
		// or given back to the caller (output room ran out).
		int consumedOfSrc;
		if (needInput)
		{
			int left = in.length - c.pos;
			System.arraycopy(in, c.pos, p.tempBuf, 0, left);
			p.tempBufSize = left;
			consumedOfSrc = avail;
		}
		else
		{
			if (c.pos >= kept)
			{
				consumedOfSrc = c.pos - kept;
				p.tempBufSize = 0;
			}
			else
			{
				System.arraycopy(in, c.pos, p.tempBuf, 0, kept - c.pos);
				p.tempBufSize = kept - c.pos;
				consumedOfSrc = 0;
			}
		}
		destLen.value = written;
		srcLen.value = consumedOfSrc;
		return res;
	}

	/** The range decoder's position in the input of one call; a dry cursor changes nothing. */
	static final class Cursor
	{
		final byte[] in;
		int pos;
		int range;
		int code;
		boolean dry;
		boolean eof;

		Cursor(TElLzmaDec p, byte[] in)
		{
			this.in = in;
			this.range = p.range;
			this.code = p.code;
		}

		int next()
		{
			if (pos >= in.length)
			{
				eof = true;
				return 0;
			}
			return in[pos++] & 0xff;
		}

		void normalize()
		{
			if (Integer.compareUnsigned(range, 1 << 24) < 0)
			{
				range <<= 8;
				code = (code << 8) | next();
			}
		}

		int bit(int[] probs, int i)
		{
			normalize();
			int prob = probs[i];
			int bound = (range >>> 11) * prob;
			if (Integer.compareUnsigned(code, bound) < 0)
			{
				range = bound;
				if (!dry)
					probs[i] = prob + ((2048 - prob) >>> 5);
				return 0;
			}
			range -= bound;
			code -= bound;
			if (!dry)
				probs[i] = prob - (prob >>> 5);
			return 1;
		}

		int tree(int[] probs, int base, int numBits)
		{
			int m = 1;
			for (int i = 0; i < numBits; i++)
				m = (m << 1) | bit(probs, base + m);
			return m - (1 << numBits);
		}

		int reverseTree(int[] probs, int base, int numBits)
		{
			int m = 1, symbol = 0;
			for (int i = 0; i < numBits; i++)
			{
				int b = bit(probs, base + m);
				m = (m << 1) | b;
				symbol |= b << i;
			}
			return symbol;
		}

		int direct(int numBits)
		{
			int result = 0;
			for (int i = 0; i < numBits; i++)
			{
				normalize();
				range >>>= 1;
				int b = Integer.compareUnsigned(code, range) >= 0 ? 1 : 0;
				if (b != 0)
					code -= range;
				result = (result << 1) | b;
			}
			return result;
		}

		int len(int[] probs, int base, int posState)
		{
			if (bit(probs, base) == 0)
				return tree(probs, base + LenLow + (posState << 3), 3);
			if (bit(probs, base + LenChoice2) == 0)
				return 8 + tree(probs, base + LenMid + (posState << 3), 3);
			return 16 + tree(probs, base + LenHigh, 8);
		}
	}

	static int dicIndex(TElLzmaDec p, int distance)
	{
		int i = p.dicPos - distance;
		return i < 0 ? i + p.dicBufSize : i;
	}

	static void put(TElLzmaDec p, byte b, byte[] dest, int destPos)
	{
		p.dic[p.dicPos] = b;
		if (++p.dicPos == p.dicBufSize)
		{
			p.dicPos = 0;
			p.checkDicSize = p.dicBufSize;
		}
		p.processedPos++;
		dest[destPos] = b;
	}

	/**
	 * Decodes one symbol. Returns 1 for a literal (written to dest), 0 for a match (its length in
	 * remainLen), -1 when a dry cursor ran out of input, -2 for a distance the stream can't hold.
	 * The end marker sets remainLen to kMatchSpecLenStart; a dry cursor returns 2 for it.
	 */
	static int decodeSymbol(TElLzmaDec p, Cursor c, byte[] dest, int destPos)
	{
		int[] probs = p.probs;
		int state = p.state;
		int posState = p.processedPos & ((1 << p.prop.pb) - 1);
		boolean empty = p.processedPos == 0 && p.checkDicSize == 0;
		if (c.bit(probs, IsMatch + (state << 4) + posState) == 0)
		{
			int prevByte = empty ? 0 : p.dic[dicIndex(p, 1)] & 0xff;
			int base = Literal + 0x300 * (((p.processedPos & ((1 << p.prop.lp) - 1)) << p.prop.lc) + (prevByte >>> (8 - p.prop.lc)));
			int symbol = 1;
			if (state >= 7)
			{
				int matchByte = p.dic[dicIndex(p, p.reps[0])] & 0xff;
				do
				{
					int matchBit = (matchByte >>> 7) & 1;
					matchByte <<= 1;
					int b = c.bit(probs, base + 0x100 + (matchBit << 8) + symbol);
					symbol = (symbol << 1) | b;
					if (matchBit != b)
						break;
				}
				while (symbol < 0x100);
			}
			while (symbol < 0x100)
				symbol = (symbol << 1) | c.bit(probs, base + symbol);
			if (c.dry)
				return c.eof ? -1 : 1;
			put(p, (byte) symbol, dest, destPos);
			p.state = state < 4 ? 0 : (state < 10 ? state - 3 : state - 6);
			return 1;
		}
		int len;
		int[] reps = p.reps;
		if (c.bit(probs, IsRep + state) != 0)
		{
			if (empty)
				return c.dry ? -1 : -2;
			if (c.bit(probs, IsRepG0 + state) == 0)
			{
				if (c.bit(probs, IsRep0Long + (state << 4) + posState) == 0)
				{
					// Short rep: one byte from distance rep0.
					if (c.dry)
						return c.eof ? -1 : 0;
					p.state = state < 7 ? 9 : 11;
					p.remainLen = 1;
					return 0;
				}
			}
			else
			{
				int dist;
				if (c.bit(probs, IsRepG1 + state) == 0)
					dist = reps[1];
				else if (c.bit(probs, IsRepG2 + state) == 0)
				{
					dist = reps[2];
					if (!c.dry)
						reps[2] = reps[1];
				}
				else
				{
					dist = reps[3];
					if (!c.dry)
					{
						reps[3] = reps[2];
						reps[2] = reps[1];
					}
				}
				if (!c.dry)
				{
					reps[1] = reps[0];
					reps[0] = dist;
				}
			}
			len = c.len(probs, RepLenCoder, posState);
			if (c.dry)
				return c.eof ? -1 : 0;
			p.state = state < 7 ? 8 : 11;
		}
		else
		{
			len = c.len(probs, LenCoder, posState);
			int slot = c.tree(probs, PosSlot + ((len < 3 ? len : 3) << 6), 6);
			int dist = slot;
			if (slot >= 4)
			{
				int numDirectBits = (slot >>> 1) - 1;
				dist = (2 | (slot & 1)) << numDirectBits;
				if (slot < 14)
					dist += c.reverseTree(probs, SpecPos + dist - slot - 1, numDirectBits);
				else
				{
					dist += c.direct(numDirectBits - 4) << 4;
					dist += c.reverseTree(probs, Align, 4);
				}
			}
			if (c.dry)
				return c.eof ? -1 : (dist == 0xFFFFFFFF ? 2 : 0);
			if (dist == 0xFFFFFFFF)
			{
				p.remainLen = kMatchSpecLenStart;
				return 0;
			}
			long distance = (dist & 0xffffffffL) + 1;
			if (distance > (p.checkDicSize == 0 ? p.processedPos & 0xffffffffL : p.checkDicSize))
				return -2;
			reps[3] = reps[2];
			reps[2] = reps[1];
			reps[1] = reps[0];
			reps[0] = (int) distance;
			p.state = state < 7 ? 7 : 10;
		}
		p.remainLen = len + 2;
		return 0;
	}
}
