package obnorix.Base;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic-curve point arithmetic on TLInt numbers: over a prime field y^2 = x^3 + a*x + b (b is
 * not needed) and over a binary field given by its reduction polynomial p. The point at infinity
 * comes out as (0, 0). The field argument names the field's reduction routine and does not change
 * the result.
 */
public final class SBECMath
{
	/** R = k * (x, y) over GF(p). */
	public static final void ecpFpExpJA(TLInt x, TLInt y, TLInt p, TLInt a, TLInt k, TLInt[] rx, TLInt[] ry, int field)
	{
		BigInteger m = big(p);
		BigInteger[] r = fpMul(new BigInteger[]{big(x).mod(m), big(y).mod(m)}, big(k), big(a).mod(m), m);
		setPoint(r, rx, ry);
	}

	/** R = (x1, y1) + (x2, y2) over GF(p). */
	public static final void ecpFpAdd(TLInt x1, TLInt y1, TLInt x2, TLInt y2, TLInt p, TLInt a, TLInt[] rx, TLInt[] ry, int field)
	{
		BigInteger m = big(p);
		BigInteger[] r = fpAdd(new BigInteger[]{big(x1).mod(m), big(y1).mod(m)}, new BigInteger[]{big(x2).mod(m), big(y2).mod(m)}, big(a).mod(m), m);
		setPoint(r, rx, ry);
	}

	/** R = k * (x, y) over GF(2^m) with the reduction polynomial p. */
	public static final void ecpf2mPExpLDA(TLInt x, TLInt y, TLInt a, TLInt b, TLInt p, TLInt k, TLInt[] rx, TLInt[] ry, int field)
	{
		BigInteger poly = big(p);
		int m = poly.bitLength() - 1;
		int[] ks = new int[3];
		int count = 0;
		for (int i = m - 1; i > 0; i--)
			if (poly.testBit(i) && count < 3)
				ks[count++] = i;
		ECCurve c = count == 1 ? new ECCurve.F2m(m, ks[0], big(a), big(b))
			: new ECCurve.F2m(m, ks[2], ks[1], ks[0], big(a), big(b));
		ECPoint pt = c.createPoint(big(x), big(y)).multiply(big(k)).normalize();
		setPoint(pt.isInfinity() ? null : new BigInteger[]{pt.getAffineXCoord().toBigInteger(), pt.getAffineYCoord().toBigInteger()}, rx, ry);
	}

	static BigInteger[] fpMul(BigInteger[] pt, BigInteger k, BigInteger a, BigInteger m)
	{
		BigInteger[] r = null;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			r = fpAdd(r, r, a, m);
			if (k.testBit(i))
				r = fpAdd(r, pt, a, m);
		}
		return r;
	}

	/** Affine addition; null stands for the point at infinity. */
	static BigInteger[] fpAdd(BigInteger[] p1, BigInteger[] p2, BigInteger a, BigInteger m)
	{
		if (p1 == null)
			return p2;
		if (p2 == null)
			return p1;
		BigInteger l;
		if (p1[0].equals(p2[0])) {
			if (!p1[1].equals(p2[1]) || p1[1].signum() == 0)
				return null;
			l = p1[0].pow(2).multiply(BigInteger.valueOf(3)).add(a).multiply(p1[1].shiftLeft(1).modInverse(m)).mod(m);
		} else
			l = p2[1].subtract(p1[1]).multiply(p2[0].subtract(p1[0]).modInverse(m)).mod(m);
		BigInteger x3 = l.pow(2).subtract(p1[0]).subtract(p2[0]).mod(m);
		return new BigInteger[]{x3, l.multiply(p1[0].subtract(x3)).subtract(p1[1]).mod(m)};
	}

	static void setPoint(BigInteger[] r, TLInt[] rx, TLInt[] ry)
	{
		setBig(rx, r == null ? BigInteger.ZERO : r[0]);
		setBig(ry, r == null ? BigInteger.ZERO : r[1]);
	}

	/** The value of a TLInt: Length little-endian 32-bit words, Sign true for non-negative. */
	static BigInteger big(TLInt v)
	{
		BigInteger r = BigInteger.ZERO;
		for (int i = v.Length - 1; i >= 0; i--)
			r = r.shiftLeft(32).or(BigInteger.valueOf(v.Digits[i] & 0xffffffffL));
		return v.Sign ? r : r.negate();
	}

	/** Stores a non-negative value into holder[0], creating the number when the slot is empty. */
	static void setBig(TLInt[] holder, BigInteger v)
	{
		if (holder[0] == null)
			SBMath.lCreate(holder);
		TLInt t = holder[0];
		int words = Math.max(1, (v.bitLength() + 31) >>> 5);
		if (words > t.Digits.length)
			throw new EElMathException("Number too large");
		java.util.Arrays.fill(t.Digits, 0);
		for (int i = 0; i < words; i++)
			t.Digits[i] = v.shiftRight(32 * i).intValue();
		t.Length = words;
		t.Sign = true;
	}
}
