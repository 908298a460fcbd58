package obnorix.Base;

import java.math.BigInteger;

/**
 * Blowfish over TSBBlowfishContext, with the expensive key schedule of bcrypt (EksBlowfish).
 * Blocks are two big-endian 32-bit halves. The initial P-array and S-boxes are the fractional
 * hexadecimal digits of pi, 18 + 4 * 256 words, computed once here (Machin's formula).
 */
public final class SBBlowfish
{
	private static final int[] PI_WORDS = piWords(18 + 4 * 256);

	private SBBlowfish()
	{
	}

	private static BigInteger arctanInverse(int x, BigInteger one)
	{
		BigInteger bx = BigInteger.valueOf(x);
		BigInteger x2 = bx.multiply(bx);
		BigInteger term = one.divide(bx);
		BigInteger sum = term;
		for (int n = 3; term.signum() != 0; n += 2)
		{
			term = term.divide(x2);
			BigInteger t = term.divide(BigInteger.valueOf(n));
			sum = (((n >> 1) & 1) == 1) ? sum.subtract(t) : sum.add(t);
		}
		return sum;
	}

	private static int[] piWords(int count)
	{
		int guard = 64;
		BigInteger one = BigInteger.ONE.shiftLeft(32 * count + guard);
		BigInteger pi = arctanInverse(5, one).shiftLeft(4).subtract(arctanInverse(239, one).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(32 * count + guard)).shiftRight(guard);
		int[] words = new int[count];
		for (int i = count - 1; i >= 0; i--)
		{
			words[i] = fraction.intValue();
			fraction = fraction.shiftRight(32);
		}
		return words;
	}

	private static int[] getP(TSBBlowfishContext ctx)
	{
		return new int[] {ctx.P0, ctx.P1, ctx.P2, ctx.P3, ctx.P4, ctx.P5, ctx.P6, ctx.P7, ctx.P8, ctx.P9,
			ctx.P10, ctx.P11, ctx.P12, ctx.P13, ctx.P14, ctx.P15, ctx.P16, ctx.P17};
	}

	private static void setP(TSBBlowfishContext ctx, int[] p)
	{
		ctx.P0 = p[0]; ctx.P1 = p[1]; ctx.P2 = p[2]; ctx.P3 = p[3]; ctx.P4 = p[4]; ctx.P5 = p[5];
		ctx.P6 = p[6]; ctx.P7 = p[7]; ctx.P8 = p[8]; ctx.P9 = p[9]; ctx.P10 = p[10]; ctx.P11 = p[11];
		ctx.P12 = p[12]; ctx.P13 = p[13]; ctx.P14 = p[14]; ctx.P15 = p[15]; ctx.P16 = p[16]; ctx.P17 = p[17];
	}

	private static void initState(TSBBlowfishContext ctx)
	{
		int[] p = new int[18];
		System.arraycopy(PI_WORDS, 0, p, 0, 18);
		setP(ctx, p);
		ctx.S0 = new int[256];
		ctx.S1 = new int[256];
		ctx.S2 = new int[256];
		ctx.S3 = new int[256];
		System.arraycopy(PI_WORDS, 18, ctx.S0, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 256, ctx.S1, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 512, ctx.S2, 0, 256);
		System.arraycopy(PI_WORDS, 18 + 768, ctx.S3, 0, 256);
	}

	private static int f(TSBBlowfishContext ctx, int x)
	{
		return ((ctx.S0[x >>> 24] + ctx.S1[(x >>> 16) & 0xFF]) ^ ctx.S2[(x >>> 8) & 0xFF]) + ctx.S3[x & 0xFF];
	}

	private static void encipher(TSBBlowfishContext ctx, int[] p, int[] lr)
	{
		int l = lr[0], r = lr[1];
		for (int i = 0; i < 16; i += 2)
		{
			l ^= p[i];
			r ^= f(ctx, l);
			r ^= p[i + 1];
			l ^= f(ctx, r);
		}
		l ^= p[16];
		r ^= p[17];
		lr[0] = r;
		lr[1] = l;
	}

	/** The next 32-bit big-endian word of data, read cyclically from pos[0]. */
	private static int streamWord(byte[] data, int[] pos)
	{
		int w = 0;
		for (int i = 0; i < 4; i++)
		{
			if (pos[0] >= data.length)
				pos[0] = 0;
			w = (w << 8) | (data[pos[0]++] & 0xFF);
		}
		return w;
	}

	/** Mixes key into the P-array, then re-encrypts the state; salt (if any) is folded into each block. */
	private static void expandState(TSBBlowfishContext ctx, byte[] salt, byte[] key)
	{
		int[] p = getP(ctx);
		int[] kpos = {0};
		if ((key != null) && (key.length > 0))
			for (int i = 0; i < 18; i++)
				p[i] ^= streamWord(key, kpos);
		boolean salted = (salt != null) && (salt.length > 0);
		int[] spos = {0};
		int[] lr = {0, 0};
		for (int i = 0; i < 18; i += 2)
		{
			if (salted)
			{
				lr[0] ^= streamWord(salt, spos);
				lr[1] ^= streamWord(salt, spos);
			}
			encipher(ctx, p, lr);
			p[i] = lr[0];
			p[i + 1] = lr[1];
		}
		setP(ctx, p);
		int[][] boxes = {ctx.S0, ctx.S1, ctx.S2, ctx.S3};
		for (int[] box : boxes)
			for (int k = 0; k < 256; k += 2)
			{
				if (salted)
				{
					lr[0] ^= streamWord(salt, spos);
					lr[1] ^= streamWord(salt, spos);
				}
				encipher(ctx, p, lr);
				box[k] = lr[0];
				box[k + 1] = lr[1];
			}
	}

	/** The standard Blowfish key schedule. */
	public static void initialize(TSBBlowfishContext ctx, byte[] key)
	{
		initState(ctx);
		expandState(ctx, null, key);
	}

	/** bcrypt's EksBlowfishSetup with 2^cost rounds of key and salt expansion. */
	public static void eksInitialize(TSBBlowfishContext ctx, int cost, byte[] salt, byte[] key)
	{
		initState(ctx);
		expandState(ctx, salt, key);
		long rounds = 1L << cost;
		for (long i = 0; i < rounds; i++)
		{
			expandState(ctx, null, key);
			expandState(ctx, null, salt);
		}
	}

	/** The salted expansion of a fresh state, without the cost rounds (the caller runs those). */
	public static void eksInitializeEx(TSBBlowfishContext ctx, byte[] salt, byte[] key)
	{
		initState(ctx);
		expandState(ctx, salt, key);
	}

	/** One unsalted expansion of the state with key. */
	public static void eksInitializeEx0(TSBBlowfishContext ctx, byte[] key)
	{
		expandState(ctx, null, key);
	}

	public static void encryptBlock(TSBBlowfishContext ctx, int[] l, int[] r)
	{
		int[] lr = {l[0], r[0]};
		encipher(ctx, getP(ctx), lr);
		l[0] = lr[0];
		r[0] = lr[1];
	}

	public static void decryptBlock(TSBBlowfishContext ctx, int[] l, int[] r)
	{
		int[] p = getP(ctx);
		int[] reversed = new int[18];
		for (int i = 0; i < 18; i++)
			reversed[i] = p[17 - i];
		int[] lr = {l[0], r[0]};
		encipher(ctx, reversed, lr);
		l[0] = lr[0];
		r[0] = lr[1];
	}
}
