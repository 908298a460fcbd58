package obnorix.Base;

import java.math.BigInteger;

/**
 * GOST R 34.10-94 signatures over the group (p, q, a): key pairs y = a^x mod p, signatures
 * r = (a^k mod p) mod q, s = (x*r + k*e) mod q with e the hash mod q (1 when that is zero). The
 * signature is s then r, each as long as q, like the GOST 34.10-2001 signatures of this library.
 * The class methods take the class as their first argument.
 */
public class TElGOSTSigner
{
	public static void generate_Keys(Class cls, TLInt p, TLInt q, TLInt a, TLInt[] x, TLInt[] y)
	{
		BigInteger bq = SBECMath.big(q);
		BigInteger bx = SBECDSA.randomBelow(bq);
		SBECMath.setBig(x, bx);
		SBECMath.setBig(y, SBECMath.big(a).modPow(bx, SBECMath.big(p)));
	}

	public static byte[] sign(Class cls, byte[] hash, TLInt p, TLInt q, TLInt a, TLInt x)
	{
		BigInteger bp = SBECMath.big(p), bq = SBECMath.big(q), ba = SBECMath.big(a), bx = SBECMath.big(x);
		BigInteger e = hashValue(hash, bq), r, s;
		do {
			BigInteger k = SBECDSA.randomBelow(bq);
			r = ba.modPow(k, bp).mod(bq);
			s = bx.multiply(r).add(k.multiply(e)).mod(bq);
		} while (r.signum() == 0 || s.signum() == 0);
		int len = (bq.bitLength() + 7) >>> 3;
		byte[] result = new byte[2 * len];
		System.arraycopy(SBECCommon.toBytes(s, len), 0, result, 0, len);
		System.arraycopy(SBECCommon.toBytes(r, len), 0, result, len, len);
		return result;
	}

	public static boolean verify(Class cls, byte[] hash, byte[] signature, TLInt p, TLInt q, TLInt a, TLInt y)
	{
		BigInteger bp = SBECMath.big(p), bq = SBECMath.big(q);
		int len = (bq.bitLength() + 7) >>> 3;
		if (signature == null || signature.length != 2 * len)
			return false;
		BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, len));
		BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(signature, len, 2 * len));
		if (r.signum() <= 0 || s.signum() <= 0 || r.compareTo(bq) >= 0 || s.compareTo(bq) >= 0)
			return false;
		BigInteger v = hashValue(hash, bq).modPow(bq.subtract(BigInteger.valueOf(2)), bq);
		BigInteger z1 = s.multiply(v).mod(bq), z2 = bq.subtract(r).multiply(v).mod(bq);
		BigInteger u = SBECMath.big(a).modPow(z1, bp).multiply(SBECMath.big(y).modPow(z2, bp)).mod(bp).mod(bq);
		return u.equals(r);
	}

	static BigInteger hashValue(byte[] hash, BigInteger q)
	{
		BigInteger e = SBECCommon.toBig(hash).mod(q);
		return e.signum() == 0 ? BigInteger.ONE : e;
	}
}
