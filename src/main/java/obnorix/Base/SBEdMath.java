package obnorix.Base;

import java.math.BigInteger;

/**
 * Field, point and scalar arithmetic for Ed25519/X25519 (RFC 8032, RFC 7748) and
 * Ed448/X448/Goldilocks.
 *
 * Field elements: TSBFieldElement25519 holds ten limbs alternately 26 and 25 bits wide; a 448-bit
 * element is an int[16] of 28-bit limbs. Every result is written fully reduced.
 *
 * Both curves are handled as Edwards curves a*x^2 + y^2 = 1 + d*x^2*y^2 in extended coordinates
 * (X:Y:Z:T, x = X/Z, y = Y/Z, T = XY/Z) with the unified addition, which is complete on both.
 * The 448 "twisted" forms sit on the same curve: twisting an even point doubles it, and untwisting
 * doubles again, so the two together multiply by the cofactor 4. Extensible points keep T*U =
 * XY/Z; results are written with U = 1. Niels records (A, B, C) hold x, y and d*x*y, projective
 * Niels ones the same scaled by Z.
 *
 * Scalars mod the Ed448 order are 14 little-endian 32-bit words; Ed25519 scalars are 32
 * little-endian bytes.
 */
public final class SBEdMath {

	static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
	static final BigInteger D25519 = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
	static final BigInteger A25519 = P25519.subtract(BigInteger.ONE);
	static final BigInteger L25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
	static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
	static final BigInteger D448 = P448.subtract(BigInteger.valueOf(39081));
	static final BigInteger Q448 = BigInteger.ONE.shiftLeft(446).subtract(new BigInteger("13818066809895115352007386748515426880336692474882178609894547503885"));
	static final BigInteger D448_INVERSE = D448.modInverse(P448);
	private static final BigInteger TWO = BigInteger.valueOf(2);
	private static final int[] LIMB_SHIFT_25519 = {0, 26, 51, 77, 102, 128, 153, 179, 204, 230, 255};

	public static TSBBarrettPrime G_Curve448_PrimeOrder = new TSBBarrettPrime();
	public static TElFixedBaseTable448 G_FixedBaseTable448;
	public static TElFixedBaseTable448 G_FixedBaseTable448_Goldilocks;

	static {
		initializeCurve448Order();
	}

	private SBEdMath() {
	}

	/** The Ed448 group order as a Barrett prime: 2^446 - PrimeLow, 14 words, top shift 30. */
	public static void initializeCurve448Order() {
		BigInteger low = BigInteger.ONE.shiftLeft(446).subtract(Q448);
		G_Curve448_PrimeOrder.WordsCount = 14;
		G_Curve448_PrimeOrder.PrimeShift = 446 - 13 * 32;
		G_Curve448_PrimeOrder.LowWordsCount = (low.bitLength() + 31) / 32;
		G_Curve448_PrimeOrder.PrimeLow = toWords(low, G_Curve448_PrimeOrder.LowWordsCount);
	}

	// ---- conversions ----

	static BigInteger leBytesToBig(byte[] b, int off, int len) {
		byte[] be = new byte[len + 1];
		for (int i = 0; i < len; i++) {
			be[len - i] = b[off + i];
		}
		return new BigInteger(be);
	}

	static void bigToLeBytes(BigInteger v, byte[] out, int off, int len) {
		for (int i = 0; i < len; i++) {
			out[off + i] = (byte) v.shiftRight(8 * i).intValue();
		}
	}

	static BigInteger wordsToBig(int[] w, int off, int count) {
		BigInteger r = BigInteger.ZERO;
		for (int i = count - 1; i >= 0; i--) {
			r = r.shiftLeft(32).or(BigInteger.valueOf(w[off + i] & 0xffffffffL));
		}
		return r;
	}

	static int[] toWords(BigInteger v, int count) {
		int[] w = new int[count];
		putWords(v, w, 0, count);
		return w;
	}

	static void putWords(BigInteger v, int[] w, int off, int count) {
		for (int i = 0; i < count; i++) {
			w[off + i] = v.shiftRight(32 * i).intValue();
		}
	}

	static BigInteger fe448(int[] a) {
		BigInteger r = BigInteger.ZERO;
		for (int i = 15; i >= 0; i--) {
			r = r.shiftLeft(28).or(BigInteger.valueOf(a[i] & 0x0fffffffL));
		}
		return r;
	}

	static void fe448Set(int[] out, BigInteger v) {
		v = v.mod(P448);
		for (int i = 0; i < 16; i++) {
			out[i] = v.shiftRight(28 * i).intValue() & 0x0fffffff;
		}
	}

	static BigInteger fe25519(TSBFieldElement25519 f) {
		int[] v = {f.V0, f.V1, f.V2, f.V3, f.V4, f.V5, f.V6, f.V7, f.V8, f.V9};
		BigInteger r = BigInteger.ZERO;
		for (int i = 0; i < 10; i++) {
			r = r.add(BigInteger.valueOf(v[i]).shiftLeft(LIMB_SHIFT_25519[i]));
		}
		return r.mod(P25519);
	}

	static void fe25519Set(TSBFieldElement25519 f, BigInteger v) {
		v = v.mod(P25519);
		int[] l = new int[10];
		for (int i = 0; i < 10; i++) {
			int width = LIMB_SHIFT_25519[i + 1] - LIMB_SHIFT_25519[i];
			l[i] = v.shiftRight(LIMB_SHIFT_25519[i]).intValue() & ((1 << width) - 1);
		}
		f.V0 = l[0]; f.V1 = l[1]; f.V2 = l[2]; f.V3 = l[3]; f.V4 = l[4];
		f.V5 = l[5]; f.V6 = l[6]; f.V7 = l[7]; f.V8 = l[8]; f.V9 = l[9];
	}

	// ---- generic Edwards arithmetic on extended coordinates {X, Y, Z, T} ----

	static BigInteger[] edIdentity() {
		return new BigInteger[] {BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO};
	}

	static BigInteger[] edAdd(BigInteger[] p1, BigInteger[] p2, BigInteger a, BigInteger d, BigInteger p) {
		BigInteger A = p1[0].multiply(p2[0]).mod(p);
		BigInteger B = p1[1].multiply(p2[1]).mod(p);
		BigInteger C = d.multiply(p1[3]).mod(p).multiply(p2[3]).mod(p);
		BigInteger D = p1[2].multiply(p2[2]).mod(p);
		BigInteger E = p1[0].add(p1[1]).multiply(p2[0].add(p2[1])).subtract(A).subtract(B).mod(p);
		BigInteger F = D.subtract(C).mod(p);
		BigInteger G = D.add(C).mod(p);
		BigInteger H = B.subtract(a.multiply(A)).mod(p);
		return new BigInteger[] {E.multiply(F).mod(p), G.multiply(H).mod(p), F.multiply(G).mod(p), E.multiply(H).mod(p)};
	}

	static BigInteger[] edDouble(BigInteger[] p1, BigInteger a, BigInteger p) {
		BigInteger A = p1[0].multiply(p1[0]).mod(p);
		BigInteger B = p1[1].multiply(p1[1]).mod(p);
		BigInteger C = p1[2].multiply(p1[2]).shiftLeft(1).mod(p);
		BigInteger D = a.multiply(A).mod(p);
		BigInteger xy = p1[0].add(p1[1]);
		BigInteger E = xy.multiply(xy).subtract(A).subtract(B).mod(p);
		BigInteger G = D.add(B).mod(p);
		BigInteger F = G.subtract(C).mod(p);
		BigInteger H = D.subtract(B).mod(p);
		return new BigInteger[] {E.multiply(F).mod(p), G.multiply(H).mod(p), F.multiply(G).mod(p), E.multiply(H).mod(p)};
	}

	static BigInteger[] edMul(BigInteger[] pt, BigInteger k, BigInteger a, BigInteger d, BigInteger p) {
		BigInteger[] r = edIdentity();
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			r = edDouble(r, a, p);
			if (k.testBit(i)) {
				r = edAdd(r, pt, a, d, p);
			}
		}
		return r;
	}

	static BigInteger[] edNegate(BigInteger[] pt, BigInteger p) {
		return new BigInteger[] {p.subtract(pt[0]).mod(p), pt[1], pt[2], p.subtract(pt[3]).mod(p)};
	}

	/** Affine x and y of an extended point. */
	static BigInteger[] edAffine(BigInteger[] pt, BigInteger p) {
		BigInteger zi = pt[2].modInverse(p);
		return new BigInteger[] {pt[0].multiply(zi).mod(p), pt[1].multiply(zi).mod(p)};
	}

	static BigInteger[] edFromAffine(BigInteger x, BigInteger y, BigInteger p) {
		return new BigInteger[] {x, y, BigInteger.ONE, x.multiply(y).mod(p)};
	}

	/** Square root for p = 3 mod 4, or null when v is not a square. */
	static BigInteger sqrt448(BigInteger v) {
		BigInteger r = v.modPow(P448.add(BigInteger.ONE).shiftRight(2), P448);
		return r.multiply(r).mod(P448).equals(v.mod(P448)) ? r : null;
	}

	/** Square root for p = 5 mod 8, or null when v is not a square. */
	static BigInteger sqrt25519(BigInteger v) {
		v = v.mod(P25519);
		BigInteger r = v.modPow(P25519.add(BigInteger.valueOf(3)).shiftRight(3), P25519);
		if (!r.multiply(r).mod(P25519).equals(v)) {
			r = r.multiply(TWO.modPow(P25519.subtract(BigInteger.ONE).shiftRight(2), P25519)).mod(P25519);
		}
		return r.multiply(r).mod(P25519).equals(v) ? r : null;
	}

	/** x from y on a*x^2 + y^2 = 1 + d*x^2*y^2 with the given low bit, or null. */
	static BigInteger recoverX(BigInteger y, int sign, BigInteger a, BigInteger d, BigInteger p) {
		BigInteger y2 = y.multiply(y).mod(p);
		BigInteger u = y2.subtract(BigInteger.ONE).mod(p);
		BigInteger v = d.multiply(y2).subtract(a).mod(p);
		if (v.signum() == 0) {
			return null;
		}
		BigInteger x2 = u.multiply(v.modInverse(p)).mod(p);
		BigInteger x = (p == P448) ? sqrt448(x2) : sqrt25519(x2);
		if (x == null || (x.signum() == 0 && sign != 0)) {
			return null;
		}
		if (x.testBit(0) != (sign != 0)) {
			x = p.subtract(x);
		}
		return x;
	}

	// ---- Ed25519 points ----

	static BigInteger[] p3(TSBGroupElement25519_P3 g) {
		return new BigInteger[] {fe25519(g.X), fe25519(g.Y), fe25519(g.Z), fe25519(g.T)};
	}

	static void setP3(TSBGroupElement25519_P3 g, BigInteger[] pt) {
		fe25519Set(g.X, pt[0]);
		fe25519Set(g.Y, pt[1]);
		fe25519Set(g.Z, pt[2]);
		fe25519Set(g.T, pt[3]);
	}

	static BigInteger[] base25519() {
		BigInteger y = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P25519)).mod(P25519);
		return edFromAffine(recoverX(y, 0, A25519, D25519, P25519), y, P25519);
	}

	static void encode25519(byte[] out, BigInteger[] pt) {
		BigInteger[] xy = edAffine(pt, P25519);
		bigToLeBytes(xy[1], out, 0, 32);
		if (xy[0].testBit(0)) {
			out[31] |= (byte) 0x80;
		}
	}

	/** h = a * B, a taken from the first 32 bytes, little endian. */
	public static void ge25519_ScalarMultFixedBase(TSBGroupElement25519_P3 h, byte[] a) {
		setP3(h, edMul(base25519(), leBytesToBig(a, 0, 32), A25519, D25519, P25519));
	}

	public static void ge25519_P3_ToBytes(byte[] s, TSBGroupElement25519_P3 h) {
		encode25519(s, p3(h));
	}

	public static void ge25519_ToBytes(byte[] s, TSBGroupElement25519_P2 h) {
		encode25519(s, new BigInteger[] {fe25519(h.X), fe25519(h.Y), fe25519(h.Z), BigInteger.ZERO});
	}

	/** Decodes a public key into its negation; false when the bytes are no curve point. */
	public static boolean ge25519_FromBytes_Negative_Vartime(TSBGroupElement25519_P3 h, byte[] s) {
		BigInteger y = leBytesToBig(s, 0, 32).clearBit(255);
		if (y.compareTo(P25519) >= 0) {
			return false;
		}
		BigInteger x = recoverX(y, (s[31] >> 7) & 1, A25519, D25519, P25519);
		if (x == null) {
			return false;
		}
		setP3(h, edNegate(edFromAffine(x, y, P25519), P25519));
		return true;
	}

	/** r = a * A + b * B. */
	public static void ge25519_Double_ScalarMult_Vartime(TSBGroupElement25519_P2 r, byte[] a, TSBGroupElement25519_P3 A, byte[] b) {
		BigInteger[] pt = edAdd(edMul(p3(A), leBytesToBig(a, 0, 32), A25519, D25519, P25519),
			edMul(base25519(), leBytesToBig(b, 0, 32), A25519, D25519, P25519), A25519, D25519, P25519);
		fe25519Set(r.X, pt[0]);
		fe25519Set(r.Y, pt[1]);
		fe25519Set(r.Z, pt[2]);
	}

	/** s[0..32) = s[0..64) mod L. */
	public static void sc25519_Reduce(byte[] s) {
		bigToLeBytes(leBytesToBig(s, 0, 64).mod(L25519), s, 0, 32);
	}

	/** s[offset..offset+32) = (a * b + c) mod L, each operand 32 bytes. */
	public static void sc25519_MulAdd(byte[] s, int offset, byte[] a, byte[] b, byte[] c) {
		BigInteger v = leBytesToBig(a, 0, 32).multiply(leBytesToBig(b, 0, 32)).add(leBytesToBig(c, 0, 32)).mod(L25519);
		bigToLeBytes(v, s, offset, 32);
	}

	// ---- X25519 / X448 (RFC 7748) ----

	static BigInteger montgomeryLadder(BigInteger k, BigInteger u, BigInteger p, BigInteger a24, int bits) {
		BigInteger x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = u, z3 = BigInteger.ONE;
		boolean swap = false;
		for (int t = bits - 1; t >= 0; t--) {
			boolean kt = k.testBit(t);
			if (swap != kt) {
				BigInteger tmp = x2; x2 = x3; x3 = tmp;
				tmp = z2; z2 = z3; z3 = tmp;
			}
			swap = kt;
			BigInteger A = x2.add(z2), AA = A.multiply(A).mod(p);
			BigInteger B = x2.subtract(z2), BB = B.multiply(B).mod(p);
			BigInteger E = AA.subtract(BB);
			BigInteger C = x3.add(z3), D = x3.subtract(z3);
			BigInteger DA = D.multiply(A).mod(p), CB = C.multiply(B).mod(p);
			BigInteger s = DA.add(CB), dd = DA.subtract(CB);
			x3 = s.multiply(s).mod(p);
			z3 = u.multiply(dd.multiply(dd)).mod(p);
			x2 = AA.multiply(BB).mod(p);
			z2 = E.multiply(AA.add(a24.multiply(E))).mod(p);
		}
		if (swap) {
			x2 = x3;
			z2 = z3;
		}
		return x2.multiply(z2.modPow(p.subtract(TWO), p)).mod(p);
	}

	/** X25519: q = n * p, 32-byte little-endian values. */
	public static void cryptoScalarMult25519(byte[] n, byte[] p, byte[] q) {
		byte[] k = new byte[32];
		System.arraycopy(n, 0, k, 0, 32);
		k[0] &= (byte) 248;
		k[31] &= 127;
		k[31] |= 64;
		BigInteger u = leBytesToBig(p, 0, 32).clearBit(255).mod(P25519);
		bigToLeBytes(montgomeryLadder(leBytesToBig(k, 0, 32), u, P25519, BigInteger.valueOf(121665), 255), q, 0, 32);
	}

	/** X448: q = n * p, 56-byte little-endian values. */
	public static void cryptoScalarMult448(byte[] n, byte[] p, byte[] q) {
		byte[] k = new byte[56];
		System.arraycopy(n, 0, k, 0, 56);
		k[0] &= (byte) 252;
		k[55] |= (byte) 128;
		BigInteger u = leBytesToBig(p, 0, 56).mod(P448);
		bigToLeBytes(montgomeryLadder(leBytesToBig(k, 0, 56), u, P448, BigInteger.valueOf(39081), 448), q, 0, 56);
	}

	// ---- GF(2^448 - 2^224 - 1) ----

	public static void fe448_Copy(int[] dst, int[] src) {
		System.arraycopy(src, 0, dst, 0, 16);
	}

	public static void fe448_Mul(int[] out, int[] a, int[] b) {
		fe448Set(out, fe448(a).multiply(fe448(b)));
	}

	/** Brings the element to its canonical form below p. */
	public static void fe448_StrongReduce(int[] a) {
		fe448Set(a, fe448(a));
	}

	/** -1 when the element is zero, else 0. */
	public static int fe448_IsZero(int[] a) {
		return fe448(a).mod(P448).signum() == 0 ? -1 : 0;
	}

	/** -1 when equal, else 0. */
	public static int fe448_Equal(int[] a, int[] b) {
		return fe448(a).mod(P448).equals(fe448(b).mod(P448)) ? -1 : 0;
	}

	/** Reads 56 little-endian bytes; false when the value is not below p. */
	public static boolean fe448_FromBytes(int[] out, byte[] b) {
		BigInteger v = leBytesToBig(b, 0, 56);
		fe448Set(out, v);
		return v.compareTo(P448) < 0;
	}

	public static void fe448_ToBytes(byte[] out, int[] a) {
		bigToLeBytes(fe448(a).mod(P448), out, 0, 56);
	}

	/** out[0][i] = 1 / in[i] for the first count elements (zero stays zero). */
	public static void fe448_SimultaneousInvert(int[][][] out, int[][] in, int count) {
		BigInteger[] prefix = new BigInteger[count + 1];
		prefix[0] = BigInteger.ONE;
		for (int i = 0; i < count; i++) {
			BigInteger v = fe448(in[i]).mod(P448);
			prefix[i + 1] = prefix[i].multiply(v.signum() == 0 ? BigInteger.ONE : v).mod(P448);
		}
		BigInteger inv = prefix[count].modInverse(P448);
		for (int i = count - 1; i >= 0; i--) {
			BigInteger v = fe448(in[i]).mod(P448);
			if (v.signum() == 0) {
				fe448Set(out[0][i], BigInteger.ZERO);
				continue;
			}
			fe448Set(out[0][i], inv.multiply(prefix[i]));
			inv = inv.multiply(v).mod(P448);
		}
	}

	// ---- Ed448 points ----

	static BigInteger[] ext(TSBGroupElement448_Extensible e) {
		return new BigInteger[] {fe448(e.X), fe448(e.Y), fe448(e.Z), fe448(e.T).multiply(fe448(e.U)).mod(P448)};
	}

	static BigInteger[] twExt(TSBGroupElement448_TwistedExtensible e) {
		return new BigInteger[] {fe448(e.X), fe448(e.Y), fe448(e.Z), fe448(e.T).multiply(fe448(e.U)).mod(P448)};
	}

	static void setExt(TSBGroupElement448_Extensible e, BigInteger[] pt) {
		fe448Set(e.X, pt[0]);
		fe448Set(e.Y, pt[1]);
		fe448Set(e.Z, pt[2]);
		fe448Set(e.T, pt[3]);
		fe448Set(e.U, BigInteger.ONE);
	}

	static void setTwExt(TSBGroupElement448_TwistedExtensible e, BigInteger[] pt) {
		fe448Set(e.X, pt[0]);
		fe448Set(e.Y, pt[1]);
		fe448Set(e.Z, pt[2]);
		fe448Set(e.T, pt[3]);
		fe448Set(e.U, BigInteger.ONE);
	}

	static BigInteger[] add448(BigInteger[] p1, BigInteger[] p2) {
		return edAdd(p1, p2, BigInteger.ONE, D448, P448);
	}

	static BigInteger[] mul448(BigInteger[] pt, BigInteger k) {
		return edMul(pt, k, BigInteger.ONE, D448, P448);
	}

	/** The RFC 8032 Ed448 base point. */
	public static void ge448_BasePoint(TSBGroupElement448_Affine p) {
		fe448Set(p.X, new BigInteger("224580040295924300187604334099896036246789641632564134246125461686950415467406032909029192869357953282578032075146446173674602635247710"));
		fe448Set(p.Y, new BigInteger("298819210078481492676017930443930673437544040154080242095928241372331506189835876003536878655418784733982303233503462500531545062832660"));
	}

	/**
	 * The Goldilocks base point: four times the point with y = 19 and even x, which puts it in
	 * the prime-order group.
	 */
	public static void ge448_BasePoint_Goldilocks(TSBGroupElement448_Affine p) {
		BigInteger y = BigInteger.valueOf(19);
		BigInteger[] xy = edAffine(mul448(edFromAffine(recoverX(y, 0, BigInteger.ONE, D448, P448), y, P448), BigInteger.valueOf(4)), P448);
		fe448Set(p.X, xy[0]);
		fe448Set(p.Y, xy[1]);
	}

	public static void ge448_Affine_Copy(TSBGroupElement448_Affine dst, TSBGroupElement448_Affine src) {
		fe448_Copy(dst.X, src.X);
		fe448_Copy(dst.Y, src.Y);
	}

	public static void ge448_AffineToExtensible(TSBGroupElement448_Extensible dst, TSBGroupElement448_Affine src) {
		setExt(dst, edFromAffine(fe448(src.X), fe448(src.Y), P448));
	}

	public static void ge448_Extensible_Copy(TSBGroupElement448_Extensible dst, TSBGroupElement448_Extensible src) {
		src.fpcDeepCopy(dst);
	}

	public static void ge448_TwistedExtensible_Copy(TSBGroupElement448_TwistedExtensible dst, TSBGroupElement448_TwistedExtensible src) {
		src.fpcDeepCopy(dst);
	}

	public static void ge448_TwistedNiels_Copy(TSBGroupElement448_TwistedNiels dst, TSBGroupElement448_TwistedNiels src) {
		src.fpcDeepCopy(dst);
	}

	public static void ge448_DoubleExtensible(TSBGroupElement448_Extensible p) {
		setExt(p, edDouble(ext(p), BigInteger.ONE, P448));
	}

	public static void ge448_DoubleTwistedExtensible(TSBGroupElement448_TwistedExtensible p) {
		setTwExt(p, edDouble(twExt(p), BigInteger.ONE, P448));
	}

	/** Twists an even point: the result is the point doubled. */
	public static void ge448_TwistEven(TSBGroupElement448_TwistedExtensible dst, TSBGroupElement448_Extensible src) {
		setTwExt(dst, edDouble(ext(src), BigInteger.ONE, P448));
	}

	public static void ge448_TwistedExtensibleToTwistedPNiels(TSBGroupElement448_TwistedProjectiveNiels dst, TSBGroupElement448_TwistedExtensible src) {
		BigInteger[] pt = twExt(src);
		fe448Set(dst.N.A, pt[0]);
		fe448Set(dst.N.B, pt[1]);
		fe448Set(dst.N.C, D448.multiply(pt[3]));
		fe448Set(dst.Z, pt[2]);
	}

	static BigInteger[] pniels(TSBGroupElement448_TwistedProjectiveNiels n) {
		// C holds d*T; the addition multiplies by d itself, so it is divided back out here.
		return new BigInteger[] {fe448(n.N.A), fe448(n.N.B), fe448(n.Z), fe448(n.N.C).multiply(D448_INVERSE).mod(P448)};
	}

	public static void ge448_AddTwistedPNielsToTwistedExtensible(TSBGroupElement448_TwistedExtensible p, TSBGroupElement448_TwistedProjectiveNiels n) {
		setTwExt(p, add448(twExt(p), pniels(n)));
	}

	public static void ge448_SubTwistedPNielsFromTwistedExtensible(TSBGroupElement448_TwistedExtensible p, TSBGroupElement448_TwistedProjectiveNiels n) {
		setTwExt(p, add448(twExt(p), edNegate(pniels(n), P448)));
	}

	public static boolean ge448_EqualTwistedExtensible(TSBGroupElement448_TwistedExtensible a, TSBGroupElement448_TwistedExtensible b) {
		BigInteger[] p1 = twExt(a);
		BigInteger[] p2 = twExt(b);
		return p1[0].multiply(p2[2]).mod(P448).equals(p2[0].multiply(p1[2]).mod(P448))
			&& p1[1].multiply(p2[2]).mod(P448).equals(p2[1].multiply(p1[2]).mod(P448));
	}

	/** RFC 8032 encoding: 57 bytes, y little endian, the low bit of x in the top bit. */
	public static void ge448_Extensible_ToBytes(byte[] out, TSBGroupElement448_Extensible p) {
		BigInteger[] xy = edAffine(ext(p), P448);
		bigToLeBytes(xy[1], out, 0, 56);
		out[56] = (byte) (xy[0].testBit(0) ? 0x80 : 0);
	}

	/** RFC 8032 decoding of the first 57 bytes; false when they are no curve point. */
	public static boolean ge448_Extensible_FromBytes(TSBGroupElement448_Extensible p, byte[] b) {
		if ((b[56] & 0x7f) != 0) {
			return false;
		}
		BigInteger y = leBytesToBig(b, 0, 56);
		if (y.compareTo(P448) >= 0) {
			return false;
		}
		BigInteger x = recoverX(y, (b[56] >> 7) & 1, BigInteger.ONE, D448, P448);
		if (x == null) {
			return false;
		}
		setExt(p, edFromAffine(x, y, P448));
		return true;
	}

	static BigInteger scalar(int[] w, int nbits) {
		BigInteger k = wordsToBig(w, 0, Math.min(w.length, (nbits + 31) / 32));
		return k.bitLength() > nbits ? k.and(BigInteger.ONE.shiftLeft(nbits).subtract(BigInteger.ONE)) : k;
	}

	/** out = scalar * base of the table, untwisted; the scalar may use all 448 bits. */
	public static void ge448_ScalarMultFixedBase(TSBGroupElement448_Extensible out, int[] scalar, TElFixedBaseTable448 table) {
		setExt(out, mul448(ext(table.FExtBasePoint), scalar(scalar, 448)));
	}

	/** out = scalar * twisted base of the table, the scalar's low nbits bits. */
	public static void ge448_ScalarMultTwistedFixedBase(TSBGroupElement448_TwistedExtensible out, int[] scalar, int nbits, TElFixedBaseTable448 table) {
		setTwExt(out, mul448(twExt(table.FTwExtBasePoint), scalar(scalar, nbits)));
	}

	/** p = scalar * p. */
	public static void ge448_ScalarMultTwisted(TSBGroupElement448_TwistedExtensible p, int[] scalar) {
		setTwExt(p, mul448(twExt(p), scalar(scalar, 448)));
	}

	/** p = e * p + s * twisted base. */
	public static void ge448_LinearComboVarFixedVartime(TSBGroupElement448_TwistedExtensible p, int[] e, int ebits, int[] s, int sbits, TElFixedBaseTable448 table) {
		setTwExt(p, add448(mul448(twExt(p), scalar(e, ebits)), mul448(twExt(table.FTwExtBasePoint), scalar(s, sbits))));
	}

	/**
	 * Doubles the point and writes x/y of the result. Negation changes the sign of x/y while the
	 * 2-torsion point (0, -1) leaves it alone, which the doubling removes on the way back.
	 */
	public static void ge448_UntwistAndDoubleAndSerialize(int[] out, TSBGroupElement448_TwistedExtensible p) {
		BigInteger[] pt = edDouble(twExt(p), BigInteger.ONE, P448);
		BigInteger y = pt[1].mod(P448);
		fe448Set(out, y.signum() == 0 ? BigInteger.ZERO : pt[0].multiply(y.modInverse(P448)));
	}

	/**
	 * Recovers a point from its x/y value v, up to the 2-torsion point (0, -1): of the two roots
	 * of d*v^2*Y^2 - (1 + v^2)*Y + 1 = 0 for Y = y^2 only one is a square. -1 on success, else 0.
	 */
	public static int ge448_DeserializeAndTwistApprox(TSBGroupElement448_TwistedExtensible p, int[] v) {
		BigInteger s = fe448(v).mod(P448);
		BigInteger s2 = s.multiply(s).mod(P448);
		BigInteger qa = D448.multiply(s2).mod(P448);
		BigInteger qb = BigInteger.ONE.add(s2).mod(P448);
		BigInteger y2;
		if (qa.signum() == 0) {
			y2 = BigInteger.ONE;
		} else {
			BigInteger root = sqrt448(qb.multiply(qb).subtract(qa.shiftLeft(2)).mod(P448));
			if (root == null) {
				return 0;
			}
			BigInteger inv = qa.shiftLeft(1).modInverse(P448);
			y2 = qb.add(root).multiply(inv).mod(P448);
			if (sqrt448(y2) == null) {
				y2 = qb.subtract(root).multiply(inv).mod(P448);
			}
		}
		BigInteger y = sqrt448(y2);
		if (y == null) {
			return 0;
		}
		setTwExt(p, edFromAffine(s.multiply(y).mod(P448), y, P448));
		return -1;
	}

	// ---- scalars mod the Ed448 order (Barrett prime), 32-bit words ----

	/** Reads 56 bytes into 14 words; -1 when the value is below the order, else 0. */
	public static int sc448_BarrettDeserialize(int[][] x, byte[] serial) {
		BigInteger v = leBytesToBig(serial, 0, 56);
		putWords(v, x[0], 0, 14);
		return v.compareTo(Q448) < 0 ? -1 : 0;
	}

	/** Reads nBytes little-endian bytes and reduces them into 14 words. */
	public static void sc448_BarrettDeserializeAndReduce(int[][] x, byte[] serial, int nBytes) {
		putWords(leBytesToBig(serial, 0, nBytes).mod(Q448), x[0], 0, 14);
	}

	/** Writes the first nBytes little-endian bytes of x. */
	public static void sc448_BarrettSerialize(byte[][] serial, int[] x, int nBytes) {
		if (serial[0] == null || serial[0].length < nBytes) {
			serial[0] = new byte[nBytes];
		}
		bigToLeBytes(wordsToBig(x, 0, Math.min(x.length, (nBytes + 3) / 4)), serial[0], 0, nBytes);
	}

	/** Reduces the nWords-word value plus carry * 2^(32 * nWords) mod prime, in place. */
	public static void sc448_BarrettReduce(int[][] a, int nWords, int carry, TSBBarrettPrime prime) {
		BigInteger order = wordsToBig(prime.PrimeLow, 0, prime.LowWordsCount).negate()
			.add(BigInteger.ONE.shiftLeft(prime.PrimeShift + 32 * (prime.WordsCount - 1)));
		BigInteger v = wordsToBig(a[0], 0, nWords).add(BigInteger.valueOf(carry & 0xffffffffL).shiftLeft(32 * nWords));
		putWords(v.mod(order), a[0], 0, nWords);
	}

	public static void sc448_BarrettReduce(int[][] a, int nWords, int carry) {
		sc448_BarrettReduce(a, nWords, carry, G_Curve448_PrimeOrder);
	}

	/** a = -a mod the order. */
	public static void sc448_BarrettNegate(int[][] a, int nWords) {
		putWords(Q448.subtract(wordsToBig(a[0], 0, nWords).mod(Q448)).mod(Q448), a[0], 0, nWords);
	}

	/** accum = (doMac != 0 ? accum : 0) + a * b mod the order. */
	public static void sc448_BarrettMulOrMac(int[][] accum, int nAccum, int[] a, int nA, int[] b, int nB, int doMac) {
		BigInteger v = wordsToBig(a, 0, nA).multiply(wordsToBig(b, 0, nB));
		if (doMac != 0) {
			v = v.add(wordsToBig(accum[0], 0, nAccum));
		}
		putWords(v.mod(Q448), accum[0], 0, nAccum);
	}

	/** out = a + (b & mask), not reduced; returns the carry out of the top word. */
	public static int sc448_AddNrExtPacked(int[][] out, int[] a, int nA, int[] b, int bOffset, int nB, int mask) {
		long carry = 0;
		for (int i = 0; i < nA; i++) {
			long bw = (i < nB) ? ((b[bOffset + i] & mask) & 0xffffffffL) : 0;
			carry += (a[i] & 0xffffffffL) + bw;
			out[0][i] = (int) carry;
			carry >>>= 32;
		}
		return (int) carry;
	}

	/** out[outOffset..] = a - (b & mask), not reduced; returns the borrow, 0 or -1. */
	public static int sc448_SubNrExtPacked(int[][] out, int outOffset, int[] a, int nA, int[] b, int nB, int mask) {
		long borrow = 0;
		for (int i = 0; i < nA; i++) {
			long bw = (i < nB) ? ((b[i] & mask) & 0xffffffffL) : 0;
			borrow += (a[i] & 0xffffffffL) - bw;
			out[0][outOffset + i] = (int) borrow;
			borrow >>= 32;
		}
		return (int) borrow;
	}
}
