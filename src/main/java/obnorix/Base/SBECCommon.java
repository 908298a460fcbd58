package obnorix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic-curve helpers shared by the EC keys, ECDSA, ECDH and GOST 34.10-2001: the named-curve
 * table (curve id, OID and, through BouncyCastle's named curves, the curve parameters), field
 * element and point encodings, and key validation. Big numbers are unsigned big-endian byte arrays.
 * Curve ids run from 25089; 25088 is a custom curve. Field types: 24577 prime, 24578 binary.
 */
public final class SBECCommon
{
	static final int SB_EC_CUSTOM = 25088;
	static final int SB_EC_FLD_TYPE_FP = 24577;
	static final int SB_EC_FLD_TYPE_F2MP = 24578;
	static final int SB_EC_FLD_CUSTOM = 24832;

	/** Curve OIDs by id, from 25089 on; aliases (prime192v1, NIST names) share the SEC ids. */
	static final String[] CURVE_OIDS = {
		"1.3.132.0.6", "1.3.132.0.7", "1.3.132.0.28", "1.3.132.0.29", "1.3.132.0.9", "1.3.132.0.8",
		"1.3.132.0.30", "1.3.132.0.31", "1.2.840.10045.3.1.1", "1.3.132.0.32", "1.3.132.0.33",
		"1.3.132.0.10", "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35", "1.3.132.0.4",
		"1.3.132.0.5", "1.3.132.0.22", "1.3.132.0.23", "1.3.132.0.1", "1.3.132.0.2", "1.3.132.0.15",
		"1.3.132.0.24", "1.3.132.0.25", "1.3.132.0.26", "1.3.132.0.27", "1.3.132.0.3", "1.3.132.0.16",
		"1.3.132.0.17", "1.3.132.0.36", "1.3.132.0.37", "1.3.132.0.38", "1.3.132.0.39",
		"1.2.840.10045.3.1.2", "1.2.840.10045.3.1.3", "1.2.840.10045.3.1.4", "1.2.840.10045.3.1.5",
		"1.2.840.10045.3.1.6", "1.2.840.10045.3.0.1", "1.2.840.10045.3.0.2", "1.2.840.10045.3.0.3",
		"1.2.840.10045.3.0.4", "1.2.840.10045.3.0.5", "1.2.840.10045.3.0.6", "1.2.840.10045.3.0.7",
		"1.2.840.10045.3.0.8", "1.2.840.10045.3.0.9", "1.2.840.10045.3.0.10", "1.2.840.10045.3.0.11",
		"1.2.840.10045.3.0.12", "1.2.840.10045.3.0.13", "1.2.840.10045.3.0.14", "1.2.840.10045.3.0.15",
		"1.2.840.10045.3.0.16", "1.2.840.10045.3.0.17", "1.2.840.10045.3.0.18", "1.2.840.10045.3.0.19",
		"1.2.840.10045.3.0.20", "1.2.643.2.2.35.0", "1.2.643.2.2.35.1", "1.2.643.2.2.35.2",
		"1.2.643.2.2.35.3", "1.2.643.2.2.36.0", "1.2.643.2.2.36.1", "1.3.36.3.3.2.8.1.1.1",
		"1.3.36.3.3.2.8.1.1.2", "1.3.36.3.3.2.8.1.1.3", "1.3.36.3.3.2.8.1.1.4", "1.3.36.3.3.2.8.1.1.5",
		"1.3.36.3.3.2.8.1.1.6", "1.3.36.3.3.2.8.1.1.7", "1.3.36.3.3.2.8.1.1.8", "1.3.36.3.3.2.8.1.1.9",
		"1.3.36.3.3.2.8.1.1.10", "1.3.36.3.3.2.8.1.1.11", "1.3.36.3.3.2.8.1.1.12",
		"1.3.36.3.3.2.8.1.1.13", "1.3.36.3.3.2.8.1.1.14", "1.3.101.110", "1.3.101.111"};

	public static final byte[] getOIDByCurve(int curve)
	{
		int i = curve - 25089;
		if (i < 0 || i >= CURVE_OIDS.length)
			return SBUtils.emptyArray();
		return SBStrUtils.strToOID(CURVE_OIDS[i]);
	}

	/** Returns the curve id of an OID, 25088 (custom) when the OID names no known curve. */
	public static final int getCurveByOID(byte[] oid)
	{
		if (oid == null || oid.length == 0)
			return SB_EC_CUSTOM;
		String s = SBStrUtils.oidToStr(oid);
		for (int i = 0; i < CURVE_OIDS.length; i++)
			if (CURVE_OIDS[i].equals(s))
				return 25089 + i;
		return SB_EC_CUSTOM;
	}

	/** The named curve's parameters, or null when none are known for the OID. */
	static X9ECParameters namedCurve(byte[] oid)
	{
		if (oid == null || oid.length == 0)
			return null;
		try {
			return ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(SBStrUtils.oidToStr(oid)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Turns a hex (or, with isHex false, decimal) number into a big-endian field element of size
	 * bytes, left-padded with zeros; size 0 gives the shortest form.
	 */
	public static final byte[] hexStrToFieldElement(String s, boolean isHex, int size)
	{
		BigInteger v = new BigInteger(s.trim(), isHex ? 16 : 10);
		return toBytes(v, size);
	}

	public static final void bufferToFieldElement(byte[] buf, TLInt[] element, TLInt p)
	{
		BigInteger v = toBig(buf);
		BigInteger m = SBECMath.big(p);
		if (m.signum() > 0)
			v = v.mod(m);
		SBECMath.setBig(element, v);
	}

	/**
	 * Encodes a point as 04|X|Y, or compressed 02/03|X, or hybrid 06/07|X|Y. A Size below the
	 * needed length gets the needed length and false.
	 */
	public static final boolean pointToBuffer(byte[] x, byte[] y, TElECDomainParameters dp, byte[][] buffer, int[] size, boolean compress, boolean hybrid)
	{
		if (x == null || x.length == 0 || y == null || y.length == 0) {
			size[0] = 0;
			return false;
		}
		int len = (dp.getFieldBits() + 7) >>> 3;
		int needed = (compress && !hybrid) ? 1 + len : 1 + 2 * len;
		if (size[0] < needed || buffer[0] == null || buffer[0].length < needed) {
			size[0] = needed;
			return false;
		}
		byte[] out = buffer[0];
		int prefix = 4;
		if (compress) {
			ECPoint pt = curve(dp).createPoint(toBig(x), toBig(y));
			prefix = (pt.getEncoded(true)[0] & 0xff) + (hybrid ? 4 : 0);
		}
		out[0] = (byte) prefix;
		System.arraycopy(toBytes(toBig(x), len), 0, out, 1, len);
		if (needed > 1 + len)
			System.arraycopy(toBytes(toBig(y), len), 0, out, 1 + len, len);
		size[0] = needed;
		return true;
	}

	/**
	 * Decodes an encoded point into X and Y of the field's length. Short buffers get the needed
	 * sizes and false; a point that does not decode gives sizes 0.
	 */
	public static final boolean bufferToPoint(byte[] buffer, TElECDomainParameters dp, byte[][] x, int[] xSize, byte[][] y, int[] ySize)
	{
		int len = (dp.getFieldBits() + 7) >>> 3;
		ECPoint pt;
		try {
			pt = curve(dp).decodePoint(buffer).normalize();
		} catch (RuntimeException e) {
			xSize[0] = 0;
			ySize[0] = 0;
			return false;
		}
		if (pt.isInfinity() || len == 0) {
			xSize[0] = 0;
			ySize[0] = 0;
			return false;
		}
		if (xSize[0] < len || ySize[0] < len || x[0] == null || x[0].length < len || y[0] == null || y[0].length < len) {
			xSize[0] = len;
			ySize[0] = len;
			return false;
		}
		System.arraycopy(toBytes(pt.getAffineXCoord().toBigInteger(), len), 0, x[0], 0, len);
		System.arraycopy(toBytes(pt.getAffineYCoord().toBigInteger(), len), 0, y[0], 0, len);
		xSize[0] = len;
		ySize[0] = len;
		return true;
	}

	/**
	 * Checks that Q lies on the curve in the subgroup of order N and, with D given, that Q = D*G.
	 * Empty parts are not checked.
	 */
	public static final boolean validateKey(TElECDomainParameters dp, byte[] d, byte[] qx, byte[] qy)
	{
		try {
			ECCurve c = curve(dp);
			BigInteger n = toBig(dp.getN());
			ECPoint q = null;
			if (qx != null && qx.length > 0 && qy != null && qy.length > 0) {
				q = c.validatePoint(toBig(qx), toBig(qy));
				if (q.isInfinity() || (n.signum() > 0 && !q.multiply(n).isInfinity()))
					return false;
			}
			if (d != null && d.length > 0) {
				BigInteger k = toBig(d);
				if (k.signum() <= 0 || (n.signum() > 0 && k.compareTo(n) >= 0))
					return false;
				if (q != null) {
					ECPoint g = c.createPoint(toBig(dp.getX()), toBig(dp.getY()));
					return g.multiply(k).normalize().equals(q.normalize());
				}
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The curve of the domain parameters in BouncyCastle's form. */
	static ECCurve curve(TElECDomainParameters dp)
	{
		BigInteger a = toBig(dp.getA());
		BigInteger b = toBig(dp.getB());
		BigInteger n = toBig(dp.getN());
		BigInteger h = BigInteger.valueOf(dp.getH());
		if (n.signum() == 0) {
			n = null;
			h = null;
		}
		if (dp.getFieldType() == SB_EC_FLD_TYPE_F2MP) {
			if (dp.getK2() == 0)
				return new ECCurve.F2m(dp.getM(), dp.getK1(), a, b, n, h);
			return new ECCurve.F2m(dp.getM(), dp.getK1(), dp.getK2(), dp.getK3(), a, b, n, h);
		}
		return new ECCurve.Fp(toBig(dp.getP()), a, b, n, h);
	}

	static BigInteger toBig(byte[] v)
	{
		return (v == null || v.length == 0) ? BigInteger.ZERO : new BigInteger(1, v);
	}

	/** Big-endian bytes of v, left-padded to size (size 0: shortest form, at least one byte). */
	static byte[] toBytes(BigInteger v, int size)
	{
		byte[] raw = v.toByteArray();
		int start = (raw.length > 1 && raw[0] == 0) ? 1 : 0;
		int len = raw.length - start;
		if (size <= 0)
			size = len;
		byte[] out = new byte[size];
		if (len > size)
			System.arraycopy(raw, start + len - size, out, 0, size);
		else
			System.arraycopy(raw, start, out, size - len, len);
		return out;
	}
}
