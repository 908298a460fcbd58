/*
 * Implements ECDSA signing, verification and key generation over explicit domain parameters passed
 * as big-endian byte arrays, plus DER encoding and decoding of the RFC 5915 ECPrivateKey
 * structure. Parameters go through SBECCommon.toBig and domain() into a Bouncy Castle curve, and
 * results leave through put/putRaw into caller-supplied one-element holders. The sign and generate
 * methods check every output size before any curve work, so a failed size check changes nothing
 * but the sizes.
 */
package obnorix.Base;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.math.ec.ECPoint;

/**
 * ECDSA (X9.62) signing, verification and key generation on explicit domain parameters (a, b,
 * base point x/y, order n, p: the prime, or the reduction polynomial of a binary field), and the
 * ECPrivateKey structure of RFC 5915. Buffers follow the library's two-call convention: a size
 * below the needed one gets the needed size and false.
 */
public final class SBECDSA
{
	/** Signs the hash; with plain set (BSI TR-03111), r and s keep the full length of n. */
	public static final boolean signEx(byte[] hash, byte[] d, byte[] a, byte[] b, byte[] x, byte[] y, byte[] n, byte[] p, int fieldType, int field, int plain,
		byte[][] r, int[] rSize, byte[][] s, int[] sSize)
	{
		BigInteger order = SBECCommon.toBig(n);
		// Byte length of n: a 256-bit order gives (256 + 7) >>> 3 = 32, and a 521-bit order gives
		// 66.
		int nLen = (order.bitLength() + 7) >>> 3;
		// Both sizes are reported together, so the caller can allocate once and repeat the call.
		if (rSize[0] < nLen || sSize[0] < nLen) {
			rSize[0] = nLen;
			sSize[0] = nLen;
			return false;
		}
		TElECDomainParameters dp = domain(a, b, x, y, n, p, fieldType);
		ECPoint g = SBECCommon.curve(dp).createPoint(SBECCommon.toBig(x), SBECCommon.toBig(y));
		BigInteger e = hashToInt(hash, order), priv = SBECCommon.toBig(d), rv, sv;
		// A zero r or s cannot form a valid signature, so a fresh k is drawn until both are
		// non-zero.
		do {
			BigInteger k = randomBelow(order);
			rv = g.multiply(k).normalize().getAffineXCoord().toBigInteger().mod(order);
			// s = k^-1 * (e + d * r) mod n.
			sv = k.modInverse(order).multiply(e.add(priv.multiply(rv))).mod(order);
		} while (rv.signum() == 0 || sv.signum() == 0);
		// Non-plain output passes length 0 and leaves the width to SBECCommon.toBytes; the
		// non-short-circuit & makes put run for s even when r does not fit, so both sizes are
		// reported.
		return put(rv, plain != 0 ? nLen : 0, r, rSize) & put(sv, plain != 0 ? nLen : 0, s, sSize);
	}

	public static final boolean verifyEx(byte[] hash, byte[] qx, byte[] qy, byte[] r, byte[] s, byte[] a, byte[] b, byte[] x, byte[] y, byte[] n, byte[] p,
		int fieldType, int field, int plain)
	{
		BigInteger order = SBECCommon.toBig(n), rv = SBECCommon.toBig(r), sv = SBECCommon.toBig(s);
		// r and s must lie in [1, n - 1]; anything else fails before any curve arithmetic.
		if (rv.signum() <= 0 || sv.signum() <= 0 || rv.compareTo(order) >= 0 || sv.compareTo(order) >= 0)
			return false;
		try {
			TElECDomainParameters dp = domain(a, b, x, y, n, p, fieldType);
			org.bouncycastle.math.ec.ECCurve c = SBECCommon.curve(dp);
			ECPoint g = c.createPoint(SBECCommon.toBig(x), SBECCommon.toBig(y));
			// validatePoint rejects a Q that is not on the curve by throwing, which the catch
			// below turns into false.
			ECPoint q = c.validatePoint(SBECCommon.toBig(qx), SBECCommon.toBig(qy));
			BigInteger w = sv.modInverse(order);
			// u1 = e * w and u2 = r * w, both mod n; the candidate point is u1 * G + u2 * Q.
			ECPoint pt = g.multiply(hashToInt(hash, order).multiply(w).mod(order)).add(q.multiply(rv.multiply(w).mod(order))).normalize();
			// The point at infinity has no affine x, so it is rejected before the comparison.
			return !pt.isInfinity() && pt.getAffineXCoord().toBigInteger().mod(order).equals(rv);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Generates a key pair: d below n, Q = d*G. */
	public static final boolean generateEx(byte[] a, byte[] b, byte[] x, byte[] y, byte[] n, byte[] p, int fieldType, int field,
		byte[][] d, int[] dSize, byte[][] qx, int[] qxSize, byte[][] qy, int[] qySize)
	{
		TElECDomainParameters dp = domain(a, b, x, y, n, p, fieldType);
		BigInteger order = SBECCommon.toBig(n);
		// Coordinates are sized by the field, not the order: a 283-bit binary field gives 36
		// bytes.
		int nLen = (order.bitLength() + 7) >>> 3, len = (dp.getFieldBits() + 7) >>> 3;
		if (dSize[0] < nLen || qxSize[0] < len || qySize[0] < len) {
			dSize[0] = nLen;
			qxSize[0] = len;
			qySize[0] = len;
			return false;
		}
		// The private scalar comes from randomBelow, so it is in [1, n - 1].
		BigInteger k = randomBelow(order);
		ECPoint q = SBECCommon.curve(dp).createPoint(SBECCommon.toBig(x), SBECCommon.toBig(y)).multiply(k).normalize();
		return put(k, nLen, d, dSize) & put(q.getAffineXCoord().toBigInteger(), len, qx, qxSize) & put(q.getAffineYCoord().toBigInteger(), len, qy, qySize);
	}

	/** Whether the platform (java.security) offers EC key generation. */
	public static final boolean externalGenerationSupported()
	{
		try {
			KeyPairGenerator.getInstance("EC");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Generates the key pair with the platform's EC key generator; prime fields only. */
	public static final boolean externalGenerateEx(byte[] a, byte[] b, byte[] x, byte[] y, byte[] n, byte[] p, int curve, byte[] curveOID, int fieldType, int field,
		byte[][] d, int[] dSize, byte[][] qx, int[] qxSize, byte[][] qy, int[] qySize)
	{
		// Other field types return false without setting any size.
		if (fieldType != SBECCommon.SB_EC_FLD_TYPE_FP)
			return false;
		BigInteger order = SBECCommon.toBig(n), prime = SBECCommon.toBig(p);
		int nLen = (order.bitLength() + 7) >>> 3, len = (prime.bitLength() + 7) >>> 3;
		if (dSize[0] < nLen || qxSize[0] < len || qySize[0] < len) {
			dSize[0] = nLen;
			qxSize[0] = len;
			qySize[0] = len;
			return false;
		}
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
			// The platform curve is built from p, a, b, G and n, with a cofactor of 1.
			gen.initialize(new ECParameterSpec(new EllipticCurve(new ECFieldFp(prime), SBECCommon.toBig(a), SBECCommon.toBig(b)),
				new java.security.spec.ECPoint(SBECCommon.toBig(x), SBECCommon.toBig(y)), order, 1));
			KeyPair kp = gen.generateKeyPair();
			java.security.spec.ECPoint w = ((ECPublicKey) kp.getPublic()).getW();
			return put(((ECPrivateKey) kp.getPrivate()).getS(), nLen, d, dSize) & put(w.getAffineX(), len, qx, qxSize) & put(w.getAffineY(), len, qy, qySize);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Encodes ECPrivateKey { version, privateKey, [0] curve OID, [1] public key }; the OID and the
	 * public key are left out when empty.
	 */
	public static final boolean encodePrivateKey(byte[] curveOID, byte[] publicKey, byte[] privateKey, int version, byte[][] data, int[] dataSize)
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(version));
		v.add(new DEROctetString(privateKey));
		if (curveOID != null && curveOID.length > 0)
			v.add(new DERTaggedObject(true, 0, new ASN1ObjectIdentifier(SBStrUtils.oidToStr(curveOID))));
		if (publicKey != null && publicKey.length > 0)
			v.add(new DERTaggedObject(true, 1, new DERBitString(publicKey)));
		byte[] enc;
		try {
			enc = new DERSequence(v).getEncoded();
		} catch (java.io.IOException e) {
			return false;
		}
		return putRaw(enc, data, dataSize);
	}

	public static final boolean decodePrivateKey(byte[] data, byte[][] curveOID, int[] curveOIDSize, byte[][] publicKey, int[] publicKeySize,
		byte[][] privateKey, int[] privateKeySize, int[] version)
	{
		byte[] oid = SBUtils.emptyArray(), pub = SBUtils.emptyArray(), priv;
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(data);
			// intValueExact throws for a version outside int range; that exception is caught below
			// as a parse failure.
			version[0] = ASN1Integer.getInstance(seq.getObjectAt(0)).intValueExact();
			priv = ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
			// Tag 0 supplies the curve OID and tag 1 the public key; other tags are skipped, and
			// absent fields stay empty.
			for (int i = 2; i < seq.size(); i++) {
				ASN1TaggedObject t = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
				if (t.getTagNo() == 0)
					oid = SBStrUtils.strToOID(ASN1ObjectIdentifier.getInstance(t, true).getId());
				else if (t.getTagNo() == 1)
					pub = DERBitString.getInstance(t, true).getOctets();
			}
		} catch (RuntimeException e) {
			return false;
		}
		// All three sizes are written even when only one buffer is short, so one retry is enough.
		boolean fits = curveOIDSize[0] >= oid.length && publicKeySize[0] >= pub.length && privateKeySize[0] >= priv.length;
		curveOIDSize[0] = oid.length;
		publicKeySize[0] = pub.length;
		privateKeySize[0] = priv.length;
		if (!fits)
			return false;
		// The holder arrays must be at least as long as the sizes passed in, since the copy relies
		// on those sizes.
		System.arraycopy(oid, 0, curveOID[0], 0, oid.length);
		System.arraycopy(pub, 0, publicKey[0], 0, pub.length);
		System.arraycopy(priv, 0, privateKey[0], 0, priv.length);
		return true;
	}

	static TElECDomainParameters domain(byte[] a, byte[] b, byte[] x, byte[] y, byte[] n, byte[] p, int fieldType)
	{
		TElECDomainParameters dp = new TElECDomainParameters();
		dp.setFieldType(fieldType);
		dp.setA(a);
		dp.setB(b);
		dp.setX(x);
		dp.setY(y);
		dp.setN(n);
		dp.setP(p);
		if (fieldType == SBECCommon.SB_EC_FLD_TYPE_F2MP) {
			// a binary field is given by its reduction polynomial x^m + x^k3 + x^k2 + x^k1 + 1
			BigInteger poly = SBECCommon.toBig(p);
			// Example: x^163 + x^7 + x^6 + x^3 + 1 gives m = 163; the downward scan finds ks = {7,
			// 6, 3}, so K1 = 3, K2 = 6 and K3 = 7.
			dp.setM(poly.bitLength() - 1);
			int[] ks = new int[3];
			int count = 0;
			// Only exponents from m - 1 down to 1 are scanned, skipping the leading and constant
			// terms.
			for (int i = dp.getM() - 1; i > 0 && count < 3; i--)
				if (poly.testBit(i))
					ks[count++] = i;
			// A trinomial such as x^233 + x^74 + 1 finds one bit and sets only K1 = 74.
			if (count == 1)
				dp.setK1(ks[0]);
			else {
				dp.setK1(ks[2]);
				dp.setK2(ks[1]);
				dp.setK3(ks[0]);
			}
		}
		return dp;
	}

	/** The hash as an integer, cut to the bit length of n. */
	static BigInteger hashToInt(byte[] hash, BigInteger n)
	{
		BigInteger e = SBECCommon.toBig(hash);
		// A 64-byte hash with a 256-bit n gives extra = 256, so the shift keeps the leftmost 256
		// bits; a null hash gives a negative extra and no shift.
		int extra = (hash == null ? 0 : hash.length * 8) - n.bitLength();
		return extra > 0 ? e.shiftRight(extra) : e;
	}

	/** A random number in [1, n - 1]. */
	static BigInteger randomBelow(BigInteger n)
	{
		// Eight bytes beyond the length of n keep the bias from the later reduction small.
		byte[] buf = new byte[((n.bitLength() + 7) >>> 3) + 8];
		SBRandom.sbRndGenerate(buf, buf.length);
		// Reducing mod n - 1 and adding one maps the value into [1, n - 1], so zero never comes
		// out.
		return new BigInteger(1, buf).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	}

	static boolean put(BigInteger v, int len, byte[][] out, int[] size)
	{
		return putRaw(SBECCommon.toBytes(v, len), out, size);
	}

	static boolean putRaw(byte[] v, byte[][] out, int[] size)
	{
		// Both the declared size and the actual array length must be large enough; on failure size
		// gets the needed length.
		if (size[0] < v.length || out[0] == null || out[0].length < v.length) {
			size[0] = v.length;
			return false;
		}
		System.arraycopy(v, 0, out[0], 0, v.length);
		// After a copy, size holds the count of bytes written, which may be smaller than the
		// buffer.
		size[0] = v.length;
		return true;
	}
}
