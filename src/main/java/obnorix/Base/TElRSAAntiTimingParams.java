package obnorix.Base;

import java.math.BigInteger;

/**
 * RSA blinding for a key: for each private-key operation a fresh random r coprime with the
 * modulus gives the pair (r^e mod n, r^-1 mod n). The input is multiplied by the first before
 * exponentiation and the result by the second after it, so the timing of the exponentiation
 * says nothing about the input. Without a key (init not called or empty) the pair is (1, 1).
 */
public class TElRSAAntiTimingParams extends TSBBaseObject
{
	protected BigInteger FModulus;
	protected BigInteger FPublicExponent;

	public TElRSAAntiTimingParams()
	{
		super();
	}

	public final void init(byte[] modulus, byte[] publicExponent)
	{
		if ((modulus != null) && (modulus.length > 0) && (publicExponent != null) && (publicExponent.length > 0))
		{
			FModulus = new BigInteger(1, modulus);
			FPublicExponent = new BigInteger(1, publicExponent);
		}
		else
		{
			FModulus = null;
			FPublicExponent = null;
		}
	}

	/** Forgets the key, so blinding stays off until init is called again. */
	public final void reset()
	{
		FModulus = null;
		FPublicExponent = null;
	}

	/** Whether init was given a key. */
	public final boolean getInitialized()
	{
		return FModulus != null;
	}

	public final void getNextBlindingPair(TLInt blindFactor, TLInt blindFactorInv)
	{
		if ((FModulus == null) || (FModulus.bitLength() < 3))
		{
			setLInt(blindFactor, BigInteger.ONE);
			setLInt(blindFactorInv, BigInteger.ONE);
			return;
		}
		byte[] buf = new byte[(FModulus.bitLength() + 7) / 8 + 8];
		BigInteger r;
		do
		{
			SBRandom.sbRndGenerate(buf, 0, buf.length);
			r = new BigInteger(1, buf).mod(FModulus);
		}
		while ((r.compareTo(BigInteger.ONE) <= 0) || !r.gcd(FModulus).equals(BigInteger.ONE));
		setLInt(blindFactor, r.modPow(FPublicExponent, FModulus));
		setLInt(blindFactorInv, r.modInverse(FModulus));
	}

	/** Puts a non-negative value into a long integer: little-endian 32-bit words, Length words used, Sign true (non-negative). */
	private static void setLInt(TLInt target, BigInteger value)
	{
		java.util.Arrays.fill(target.Digits, 0);
		int words = Math.max(1, (value.bitLength() + 31) / 32);
		for (int i = 0; i < words; i++)
			target.Digits[i] = value.shiftRight(32 * i).intValue();
		target.Length = words;
		target.Sign = true;
	}
}
