/*
 * Elliptic-curve key agreement, key-pair generation, signing and verification over a prime field,
 * with curve parameters, keys, hash and points passed as big-endian-agnostic byte buffers that
 * SBMath and SBECCommon turn into TLInt values. Each method parses the prime first because
 * bufferToFieldElement takes it as an argument, does modular arithmetic with SBMath and point
 * multiplication with SBECMath.ecpFpExpJA, and returns results through one-element array holders.
 * Output buffers follow a size-query rule: when a capacity is too small, the needed byte count
 * goes into the length holder and false is returned. Every TLInt a method creates is released with
 * SBMath.lDestroy in a finally block, and no state is kept between calls.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBGOST341001 {

	/**
	 * Multiplies the peer point (tPublicX, tPublicY) by (private * ukm) mod order and returns that
	 * point's coordinates in tX[0] and tY[0], with their byte lengths in tlX[0] and tlY[0].
	 * Returns true on success and false after a size query; throws EElECError when ukm has more
	 * bytes than the order.
	 */
	public static final boolean deriveKey(byte[] tPrivarte, byte[] tukm, byte[] tPublicX, byte[] tPublicY, byte[] ta, byte[] tb, byte[] tbaseX, byte[] tbaseY, byte[] torder, byte[] tprime, int flags, byte[][] tX, int[] tlX, byte[][] tY, int[] tlY) {
		boolean result = false;
		// SBMath.lCreate hands back its value by writing into a one-element array, so each TLInt
		// is made through a holder; the same holder pattern carries every SBMath and SBECMath
		// output below.
		TLInt[] baseXRef = new TLInt[1];
		SBMath.lCreate(baseXRef);
		TLInt baseX = baseXRef[0];
		TLInt[] baseYRef = new TLInt[1];
		SBMath.lCreate(baseYRef);
		TLInt baseY = baseYRef[0];
		TLInt[] aRef = new TLInt[1];
		SBMath.lCreate(aRef);
		TLInt a = aRef[0];
		TLInt[] bRef = new TLInt[1];
		SBMath.lCreate(bRef);
		TLInt b = bRef[0];
		TLInt[] orderRef = new TLInt[1];
		SBMath.lCreate(orderRef);
		TLInt order = orderRef[0];
		TLInt[] primeRef = new TLInt[1];
		SBMath.lCreate(primeRef);
		TLInt prime = primeRef[0];
		TLInt[] privarteRef = new TLInt[1];
		SBMath.lCreate(privarteRef);
		TLInt privarte = privarteRef[0];
		TLInt[] ukmRef = new TLInt[1];
		SBMath.lCreate(ukmRef);
		TLInt ukm = ukmRef[0];
		TLInt[] publicXRef = new TLInt[1];
		SBMath.lCreate(publicXRef);
		TLInt publicX = publicXRef[0];
		TLInt[] publicYRef = new TLInt[1];
		SBMath.lCreate(publicYRef);
		TLInt publicY = publicYRef[0];
		TLInt[] XRef = new TLInt[1];
		SBMath.lCreate(XRef);
		TLInt X = XRef[0];
		TLInt[] YRef = new TLInt[1];
		SBMath.lCreate(YRef);
		TLInt Y = YRef[0];
		TLInt[] keyRef = new TLInt[1];
		SBMath.lCreate(keyRef);
		TLInt key = keyRef[0];
		TLInt[] multRef = new TLInt[1];
		SBMath.lCreate(multRef);
		TLInt mult = multRef[0];
		try {
			{
				TLInt[] tprime_ = new TLInt[]{prime};
				SBMath.pointerToLInt(tprime_, tprime, tprime != null ? tprime.length : 0);
				prime = tprime_[0];
				TLInt[] torder_ = new TLInt[]{order};
				SBMath.pointerToLInt(torder_, torder, torder != null ? torder.length : 0);
				order = torder_[0];
				// Byte length of the order, rounded up from its bit count: a 256-bit order gives
				// (256 + 7) >>> 3 = 32, a 257-bit order gives 33.
				int orderLength = (SBMath.lBitCount(order) + 7) >>> 3;
				// The ukm test comes before the capacity test, so an oversized ukm throws even on
				// a call meant only to learn the output sizes.
				if ((tukm != null ? tukm.length : 0) > orderLength) {
					throw new EElECError("Invalid EC parameter");
				}
				// Size-query path: if either capacity is below orderLength, both holders are set
				// to orderLength and false is returned without computing; the return still passes
				// through the finally block.
				if (orderLength > tlY[0] || orderLength > tlX[0]) {
					tlX[0] = orderLength;
					tlY[0] = orderLength;
					return false;
				}
				{
					TLInt[] tbaseX_ = new TLInt[]{baseX};
					SBECCommon.bufferToFieldElement(tbaseX, tbaseX_, prime);
					baseX = tbaseX_[0];
				}
				{
					TLInt[] tbaseY_ = new TLInt[]{baseY};
					SBECCommon.bufferToFieldElement(tbaseY, tbaseY_, prime);
					baseY = tbaseY_[0];
				}
				{
					TLInt[] ta_ = new TLInt[]{a};
					SBECCommon.bufferToFieldElement(ta, ta_, prime);
					a = ta_[0];
				}
				{
					TLInt[] tb_ = new TLInt[]{b};
					SBECCommon.bufferToFieldElement(tb, tb_, prime);
					b = tb_[0];
				}
				{
					TLInt[] tukm_ = new TLInt[]{ukm};
					SBMath.pointerToLInt(tukm_, tukm, tukm != null ? tukm.length : 0);
					ukm = tukm_[0];
				}
				{
					TLInt[] tprivarte_ = new TLInt[]{privarte};
					SBMath.pointerToLInt(tprivarte_, tPrivarte, tPrivarte != null ? tPrivarte.length : 0);
					privarte = tprivarte_[0];
				}
				{
					TLInt[] tpublicX_ = new TLInt[]{publicX};
					SBECCommon.bufferToFieldElement(tPublicX, tpublicX_, prime);
					publicX = tpublicX_[0];
				}
				{
					TLInt[] tpublicY_ = new TLInt[]{publicY};
					SBECCommon.bufferToFieldElement(tPublicY, tpublicY_, prime);
					publicY = tpublicY_[0];
				}
				{
					TLInt[] tmult = new TLInt[]{mult};
					// The product is formed in full and only then reduced, e.g. private 7, ukm 5
					// and order 11 give 35 mod 11 = 3 as the scalar.
					SBMath.lMult(privarte, ukm, tmult);
					mult = tmult[0];
				}
				{
					TLInt[] tkey = new TLInt[]{key};
					SBMath.lModEx(mult, order, tkey);
					key = tkey[0];
				}
			}
			{
				TLInt[] _tX_ = new TLInt[]{X};
				TLInt[] _tY_ = new TLInt[]{Y};
				// The peer's public point, not the base point, is multiplied by the scalar; flags
				// is passed straight through to SBECMath.
				SBECMath.ecpFpExpJA(publicX, publicY, prime, a, key, _tX_, _tY_, flags);
				X = _tX_[0];
				Y = _tY_[0];
			}
			{
				{
					byte[][] tX_ = new byte[1][];
					ArrayHelper.initElement(tX_, 0);
					tX_[0] = tX[0];
					int[] tlX_ = new int[]{tlX[0]};
					// The length holder goes in as the caller's capacity and whatever SBMath
					// leaves in it is copied back to tlX[0], so the caller learns how many bytes
					// were written.
					SBMath.lIntToPointerTrunc(X, tX_, tlX_);
					tX[0] = tX_[0];
					tlX[0] = tlX_[0];
				}
				{
					byte[][] tY_ = new byte[1][];
					ArrayHelper.initElement(tY_, 0);
					tY_[0] = tY[0];
					int[] tlY_ = new int[]{tlY[0]};
					SBMath.lIntToPointerTrunc(Y, tY_, tlY_);
					tY[0] = tY_[0];
					tlY[0] = tlY_[0];
				}
			}
			result = true;
		} finally {
			// Runs on every exit, including the size-query return and a thrown EElECError, so each
			// TLInt created above is destroyed exactly once.
			SBMath.lDestroy(new TLInt[]{baseX});
			SBMath.lDestroy(new TLInt[]{baseY});
			SBMath.lDestroy(new TLInt[]{a});
			SBMath.lDestroy(new TLInt[]{b});
			SBMath.lDestroy(new TLInt[]{order});
			SBMath.lDestroy(new TLInt[]{prime});
			SBMath.lDestroy(new TLInt[]{ukm});
			SBMath.lDestroy(new TLInt[]{privarte});
			SBMath.lDestroy(new TLInt[]{publicX});
			SBMath.lDestroy(new TLInt[]{publicY});
			SBMath.lDestroy(new TLInt[]{X});
			SBMath.lDestroy(new TLInt[]{Y});
			SBMath.lDestroy(new TLInt[]{key});
			SBMath.lDestroy(new TLInt[]{mult});
		}
		return result;
	}

	/**
	 * Produces a key pair: a random private scalar in 1..order-1 returned in tKey[0], and the
	 * point scalar * base returned in tX[0] and tY[0], each with its byte length in the matching
	 * holder. Capacities are checked before any TLInt is created, and the coordinate buffers are
	 * sized by the prime's byte length rather than the order's.
	 */
	public static final boolean generate(byte[] ta, byte[] tb, byte[] tbaseX, byte[] tbaseY, byte[] torder, byte[] tprime, int flags, byte[][] tKey, int[] tlKey, byte[][] tX, int[] tlX, byte[][] tY, int[] tlY) {
		boolean result = false;
		// Bit counts come straight from the buffers, so no TLInt is needed for the size check; a
		// 256-bit prime gives primeLength (256 + 7) >>> 3 = 32.
		int orderLength = (SBBufferUtils.bufferBitCount(torder, 0, torder != null ? torder.length : 0) + 7) >>> 3;
		int primeLength = (SBBufferUtils.bufferBitCount(tprime, 0, tprime != null ? tprime.length : 0) + 7) >>> 3;
		// On a short buffer all three required sizes are written and result stays false; this path
		// creates nothing, so it needs no cleanup.
		if (tlKey[0] < orderLength || primeLength > tlX[0] || primeLength > tlY[0]) {
			tlKey[0] = orderLength;
			tlX[0] = primeLength;
			tlY[0] = primeLength;
		} else {
			TLInt[] baseXRef = new TLInt[1];
			SBMath.lCreate(baseXRef);
			TLInt baseX = baseXRef[0];
			TLInt[] baseYRef = new TLInt[1];
			SBMath.lCreate(baseYRef);
			TLInt baseY = baseYRef[0];
			TLInt[] aRef = new TLInt[1];
			SBMath.lCreate(aRef);
			TLInt a = aRef[0];
			TLInt[] bRef = new TLInt[1];
			SBMath.lCreate(bRef);
			TLInt b = bRef[0];
			TLInt[] orderRef = new TLInt[1];
			SBMath.lCreate(orderRef);
			TLInt order = orderRef[0];
			TLInt[] primeRef = new TLInt[1];
			SBMath.lCreate(primeRef);
			TLInt prime = primeRef[0];
			TLInt[] keyRef = new TLInt[1];
			SBMath.lCreate(keyRef);
			TLInt key = keyRef[0];
			TLInt[] XRef = new TLInt[1];
			SBMath.lCreate(XRef);
			TLInt X = XRef[0];
			TLInt[] YRef = new TLInt[1];
			SBMath.lCreate(YRef);
			TLInt Y = YRef[0];
			TLInt[] randomRef = new TLInt[1];
			SBMath.lCreate(randomRef);
			TLInt random = randomRef[0];
			try {
				{
					TLInt[] tprime_ = new TLInt[]{prime};
					SBMath.pointerToLInt(tprime_, tprime, tprime != null ? tprime.length : 0);
					prime = tprime_[0];
					TLInt[] torder_ = new TLInt[]{order};
					SBMath.pointerToLInt(torder_, torder, torder != null ? torder.length : 0);
					order = torder_[0];
					{
						TLInt[] tbaseX_ = new TLInt[]{baseX};
						SBECCommon.bufferToFieldElement(tbaseX, tbaseX_, prime);
						baseX = tbaseX_[0];
					}
					{
						TLInt[] tbaseY_ = new TLInt[]{baseY};
						SBECCommon.bufferToFieldElement(tbaseY, tbaseY_, prime);
						baseY = tbaseY_[0];
					}
					{
						TLInt[] ta_ = new TLInt[]{a};
						SBECCommon.bufferToFieldElement(ta, ta_, prime);
						a = ta_[0];
					}
					{
						TLInt[] tb_ = new TLInt[]{b};
						SBECCommon.bufferToFieldElement(tb, tb_, prime);
						b = tb_[0];
					}
				}
				{
					// Rejection loop: a random value is reduced modulo order and drawn again only
					// when the remainder is zero, which keeps the private key in 1..order-1.
					while (true) {
						{
							TLInt[] trandom = new TLInt[]{random};
							SBMath.lGenerate(trandom, order.Length);
							random = trandom[0];
						}
						{
							TLInt[] tkey = new TLInt[]{key};
							SBMath.lModEx(random, order, tkey);
							key = tkey[0];
						}
						if (!(SBMath.lNull(key))) {
							break;
						}
					}
				}
				{
					TLInt[] _tX_ = new TLInt[]{X};
					TLInt[] _tY_ = new TLInt[]{Y};
					// The public point is the base point multiplied by the new private key.
					SBECMath.ecpFpExpJA(baseX, baseY, prime, a, key, _tX_, _tY_, flags);
					X = _tX_[0];
					Y = _tY_[0];
				}
				{
					{
						byte[][] tKey_ = new byte[1][];
						ArrayHelper.initElement(tKey_, 0);
						tKey_[0] = tKey[0];
						int[] tlKey_ = new int[]{tlKey[0]};
						// The key is written first, then X and Y; each copies its reported length
						// back into the caller's holder.
						SBMath.lIntToPointerTrunc(key, tKey_, tlKey_);
						tKey[0] = tKey_[0];
						tlKey[0] = tlKey_[0];
					}
					{
						byte[][] tX_ = new byte[1][];
						ArrayHelper.initElement(tX_, 0);
						tX_[0] = tX[0];
						int[] tlX_ = new int[]{tlX[0]};
						SBMath.lIntToPointerTrunc(X, tX_, tlX_);
						tX[0] = tX_[0];
						tlX[0] = tlX_[0];
					}
					{
						byte[][] tY_ = new byte[1][];
						ArrayHelper.initElement(tY_, 0);
						tY_[0] = tY[0];
						int[] tlY_ = new int[]{tlY[0]};
						SBMath.lIntToPointerTrunc(Y, tY_, tlY_);
						tY[0] = tY_[0];
						tlY[0] = tlY_[0];
					}
				}
				result = true;
			} finally {
				SBMath.lDestroy(new TLInt[]{baseX});
				SBMath.lDestroy(new TLInt[]{baseY});
				SBMath.lDestroy(new TLInt[]{a});
				SBMath.lDestroy(new TLInt[]{b});
				SBMath.lDestroy(new TLInt[]{order});
				SBMath.lDestroy(new TLInt[]{prime});
				SBMath.lDestroy(new TLInt[]{key});
				SBMath.lDestroy(new TLInt[]{X});
				SBMath.lDestroy(new TLInt[]{Y});
				SBMath.lDestroy(new TLInt[]{random});
			}
		}
		return result;
	}

	/**
	 * Signs a hash with a private scalar: for a random k, r = x(k * base) mod order and s = (r *
	 * private + k * e) mod order, where e is the hash reduced modulo order with zero replaced by
	 * 1. r and s go to tR[0] and tS[0] with lengths in tlR[0] and tlS[0]; returns false after a
	 * size query and throws EElECError when the private key has more bytes than the order.
	 */
	public static final boolean sign(byte[] thash, byte[] tprivate, byte[] ta, byte[] tb, byte[] tbaseX, byte[] tbaseY, byte[] torder, byte[] tprime, int flags, byte[][] tR, int[] tlR, byte[][] tS, int[] tlS) {
		boolean result = false;
		TLInt[] eRef = new TLInt[1];
		SBMath.lCreate(eRef);
		TLInt e = eRef[0];
		TLInt[] baseXRef = new TLInt[1];
		SBMath.lCreate(baseXRef);
		TLInt baseX = baseXRef[0];
		TLInt[] baseYRef = new TLInt[1];
		SBMath.lCreate(baseYRef);
		TLInt baseY = baseYRef[0];
		TLInt[] aRef = new TLInt[1];
		SBMath.lCreate(aRef);
		TLInt a = aRef[0];
		TLInt[] bRef = new TLInt[1];
		SBMath.lCreate(bRef);
		TLInt b = bRef[0];
		TLInt[] orderRef = new TLInt[1];
		SBMath.lCreate(orderRef);
		TLInt order = orderRef[0];
		TLInt[] primeRef = new TLInt[1];
		SBMath.lCreate(primeRef);
		TLInt prime = primeRef[0];
		TLInt[] privarteRef = new TLInt[1];
		SBMath.lCreate(privarteRef);
		TLInt privarte = privarteRef[0];
		TLInt[] rRef = new TLInt[1];
		SBMath.lCreate(rRef);
		TLInt r = rRef[0];
		TLInt[] sRef = new TLInt[1];
		SBMath.lCreate(sRef);
		TLInt s = sRef[0];
		TLInt[] XRef = new TLInt[1];
		SBMath.lCreate(XRef);
		TLInt X = XRef[0];
		TLInt[] YRef = new TLInt[1];
		SBMath.lCreate(YRef);
		TLInt Y = YRef[0];
		TLInt[] kRef = new TLInt[1];
		SBMath.lCreate(kRef);
		TLInt k = kRef[0];
		TLInt[] tmpRef = new TLInt[1];
		SBMath.lCreate(tmpRef);
		TLInt tmp = tmpRef[0];
		TLInt[] hashRef = new TLInt[1];
		SBMath.lCreate(hashRef);
		TLInt hash = hashRef[0];
		try {
			int orderLength;
			{
				TLInt[] tprime_ = new TLInt[]{prime};
				SBMath.pointerToLInt(tprime_, tprime, tprime != null ? tprime.length : 0);
				prime = tprime_[0];
				TLInt[] torder_ = new TLInt[]{order};
				SBMath.pointerToLInt(torder_, torder, torder != null ? torder.length : 0);
				order = torder_[0];
				// Same byte-length rounding as in deriveKey; orderLength also sizes the random
				// draw for k below.
				orderLength = (SBMath.lBitCount(order) + 7) >>> 3;
				// Checked before the capacity test, so an oversized private key throws even on a
				// size query.
				if ((tprivate != null ? tprivate.length : 0) > orderLength) {
					throw new EElECError("Invalid EC parameter");
				}
				if (orderLength > tlS[0] || orderLength > tlR[0]) {
					tlR[0] = orderLength;
					tlS[0] = orderLength;
					return false;
				}
				{
					TLInt[] tbaseX_ = new TLInt[]{baseX};
					SBECCommon.bufferToFieldElement(tbaseX, tbaseX_, prime);
					baseX = tbaseX_[0];
				}
				{
					TLInt[] tbaseY_ = new TLInt[]{baseY};
					SBECCommon.bufferToFieldElement(tbaseY, tbaseY_, prime);
					baseY = tbaseY_[0];
				}
				{
					TLInt[] ta_ = new TLInt[]{a};
					SBECCommon.bufferToFieldElement(ta, ta_, prime);
					a = ta_[0];
				}
				{
					TLInt[] tb_ = new TLInt[]{b};
					SBECCommon.bufferToFieldElement(tb, tb_, prime);
					b = tb_[0];
				}
				{
					TLInt[] tprivarte_ = new TLInt[]{privarte};
					SBMath.pointerToLInt(tprivarte_, tprivate, tprivate != null ? tprivate.length : 0);
					privarte = tprivarte_[0];
				}
				{
					TLInt[] thash_ = new TLInt[]{hash};
					SBMath.pointerToLInt(thash_, thash, thash != null ? thash.length : 0);
					hash = thash_[0];
				}
				{
					TLInt[] te_ = new TLInt[]{e};
					// e is the hash modulo order, and a zero remainder is bumped to 1 just below
					// so that e never vanishes from s; a hash equal to order therefore gives e =
					// 1.
					SBMath.lModEx(hash, order, te_);
					e = te_[0];
				}
				if (SBMath.lNull(e)) {
					TLInt[] te_ = new TLInt[]{e};
					SBMath.lInc(te_);
					e = te_[0];
				}
			}
			{
				// The outer loop repeats until s is nonzero, the inner loop until r is nonzero;
				// each pass of the inner loop draws a fresh k.
				while (true) {
					while (true) {
						{
							TLInt[] tk = new TLInt[]{k};
							// (orderLength + 3) >>> 2 rounds the byte length up in steps of four:
							// 32 bytes gives 8, 33 bytes gives 9.
							SBMath.lGenerate(tk, (orderLength + 3) >>> 2);
							k = tk[0];
						}
						{
							TLInt[] thash_ = new TLInt[]{hash};
							// hash is reused as scratch from here on; the reduced hash is already
							// kept in e.
							SBMath.lModEx(k, order, thash_);
							hash = thash_[0];
						}
						// A nonzero remainder becomes k, while a zero remainder gives k = 0 + 1 =
						// 1, so k lands in 1..order-1 without another draw.
						if (!(SBMath.lNull(hash))) {
							{
								TLInt[] tk_ = new TLInt[]{k};
								SBMath.lCopy(tk_, hash);
								k = tk_[0];
							}
						} else {
							{
								TLInt[] tk_ = new TLInt[]{k};
								SBMath.lAdd(hash, 1, tk_);
								k = tk_[0];
							}
						}
						{
							TLInt[] _tX_ = new TLInt[]{X};
							TLInt[] _tY_ = new TLInt[]{Y};
							SBECMath.ecpFpExpJA(baseX, baseY, prime, a, k, _tX_, _tY_, flags);
							X = _tX_[0];
							Y = _tY_[0];
						}
						{
							TLInt[] tr = new TLInt[]{r};
							// r is the x-coordinate of k * base reduced modulo order; a zero r
							// sends control back for a new k.
							SBMath.lModEx(X, order, tr);
							r = tr[0];
						}
						if (!(SBMath.lNull(r))) {
							break;
						}
					}
					TLInt[] thash_ = new TLInt[]{hash};
					// hash, Y and X serve as scratch: hash = r * private, Y = k * e, X = their
					// sum, left unreduced until s. With order 11, r 3, private 7, k 5 and e 2 this
					// is 21 + 10 = 31, so s = 9.
					SBMath.lMult(r, privarte, thash_);
					hash = thash_[0];
					TLInt[] tY_ = new TLInt[]{Y};
					SBMath.lMult(k, e, tY_);
					Y = tY_[0];
					TLInt[] tX_ = new TLInt[]{X};
					SBMath.lAdd(hash, Y, tX_);
					X = tX_[0];
					{
						TLInt[] ts = new TLInt[]{s};
						SBMath.lModEx(X, order, ts);
						s = ts[0];
					}
					if (!(SBMath.lNull(s))) {
						break;
					}
				}
				{
					{
						byte[][] tR_ = new byte[1][];
						ArrayHelper.initElement(tR_, 0);
						tR_[0] = tR[0];
						int[] tlR_ = new int[]{tlR[0]};
						// r and s are written only after both loops finish, so the caller's
						// buffers stay untouched if an exception escapes earlier.
						SBMath.lIntToPointerTrunc(r, tR_, tlR_);
						tR[0] = tR_[0];
						tlR[0] = tlR_[0];
					}
					{
						byte[][] tS_ = new byte[1][];
						ArrayHelper.initElement(tS_, 0);
						tS_[0] = tS[0];
						int[] tlS_ = new int[]{tlS[0]};
						SBMath.lIntToPointerTrunc(s, tS_, tlS_);
						tS[0] = tS_[0];
						tlS[0] = tlS_[0];
					}
				}
				result = true;
			}
		} finally {
			SBMath.lDestroy(new TLInt[]{e});
			SBMath.lDestroy(new TLInt[]{baseX});
			SBMath.lDestroy(new TLInt[]{baseY});
			SBMath.lDestroy(new TLInt[]{a});
			SBMath.lDestroy(new TLInt[]{b});
			SBMath.lDestroy(new TLInt[]{order});
			SBMath.lDestroy(new TLInt[]{prime});
			SBMath.lDestroy(new TLInt[]{privarte});
			SBMath.lDestroy(new TLInt[]{r});
			SBMath.lDestroy(new TLInt[]{s});
			SBMath.lDestroy(new TLInt[]{X});
			SBMath.lDestroy(new TLInt[]{Y});
			SBMath.lDestroy(new TLInt[]{k});
			SBMath.lDestroy(new TLInt[]{tmp});
			SBMath.lDestroy(new TLInt[]{hash});
		}
		return result;
	}

	/**
	 * Checks the signature (tR, tS) on thash against the public point (tsubX, tsubY). With e the
	 * hash modulo order (zero becomes 1) and inv from lgcd, u1 = s * inv mod order and u2 = order
	 * - (r * inv mod order); the signature holds when u1 * base + u2 * public has an x-coordinate
	 * that reduces modulo order to r. Oversized public coordinates and out-of-range r or s give
	 * false, and no caller buffer is written.
	 */
	public static final boolean verify(byte[] thash, byte[] tsubX, byte[] tsubY, byte[] tR, byte[] tS, byte[] ta, byte[] tb, byte[] tbaseX, byte[] tbaseY, byte[] torder, byte[] tprime, int flags) {
		TLInt[] eRef = new TLInt[1];
		SBMath.lCreate(eRef);
		TLInt e = eRef[0];
		TLInt[] vRef = new TLInt[1];
		SBMath.lCreate(vRef);
		TLInt v = vRef[0];
		TLInt[] XRef = new TLInt[1];
		SBMath.lCreate(XRef);
		TLInt X = XRef[0];
		TLInt[] YRef = new TLInt[1];
		SBMath.lCreate(YRef);
		TLInt Y = YRef[0];
		TLInt[] aRef = new TLInt[1];
		SBMath.lCreate(aRef);
		TLInt a = aRef[0];
		TLInt[] bRef = new TLInt[1];
		SBMath.lCreate(bRef);
		TLInt b = bRef[0];
		TLInt[] primeRef = new TLInt[1];
		SBMath.lCreate(primeRef);
		TLInt prime = primeRef[0];
		TLInt[] orderRef = new TLInt[1];
		SBMath.lCreate(orderRef);
		TLInt order = orderRef[0];
		TLInt[] subXRef = new TLInt[1];
		SBMath.lCreate(subXRef);
		TLInt subX = subXRef[0];
		TLInt[] subYRef = new TLInt[1];
		SBMath.lCreate(subYRef);
		TLInt subY = subYRef[0];
		TLInt[] rRef = new TLInt[1];
		SBMath.lCreate(rRef);
		TLInt r = rRef[0];
		TLInt[] sRef = new TLInt[1];
		SBMath.lCreate(sRef);
		TLInt s = sRef[0];
		TLInt[] invRef = new TLInt[1];
		SBMath.lCreate(invRef);
		TLInt inv = invRef[0];
		TLInt[] z1xRef = new TLInt[1];
		SBMath.lCreate(z1xRef);
		TLInt z1x = z1xRef[0];
		TLInt[] z2xRef = new TLInt[1];
		SBMath.lCreate(z2xRef);
		TLInt z2x = z2xRef[0];
		TLInt[] z1yRef = new TLInt[1];
		SBMath.lCreate(z1yRef);
		TLInt z1y = z1yRef[0];
		TLInt[] z2yRef = new TLInt[1];
		SBMath.lCreate(z2yRef);
		TLInt z2y = z2yRef[0];
		TLInt[] u1Ref = new TLInt[1];
		SBMath.lCreate(u1Ref);
		TLInt u1 = u1Ref[0];
		TLInt[] u2Ref = new TLInt[1];
		SBMath.lCreate(u2Ref);
		TLInt u2 = u2Ref[0];
		try {
			{
				TLInt[] tprime_ = new TLInt[]{prime};
				SBMath.pointerToLInt(tprime_, tprime, tprime != null ? tprime.length : 0);
				prime = tprime_[0];
				TLInt[] torder_ = new TLInt[]{order};
				SBMath.pointerToLInt(torder_, torder, torder != null ? torder.length : 0);
				order = torder_[0];
				{
					// X and Y hold the base point here and are overwritten by the combined point
					// near the end.
					TLInt[] tX_ = new TLInt[]{X};
					SBECCommon.bufferToFieldElement(tbaseX, tX_, prime);
					X = tX_[0];
				}
				{
					TLInt[] tY_ = new TLInt[]{Y};
					SBECCommon.bufferToFieldElement(tbaseY, tY_, prime);
					Y = tY_[0];
				}
				{
					TLInt[] ta_ = new TLInt[]{a};
					SBECCommon.bufferToFieldElement(ta, ta_, prime);
					a = ta_[0];
				}
				{
					TLInt[] tb_ = new TLInt[]{b};
					SBECCommon.bufferToFieldElement(tb, tb_, prime);
					b = tb_[0];
				}
				// Public coordinates longer than the prime's byte length are turned away before
				// parsing; with a 256-bit prime a 33-byte coordinate returns false.
				int primeLength = (SBMath.lBitCount(prime) + 7) >>> 3;
				if ((tsubX != null ? tsubX.length : 0) > primeLength) {
					return false;
				}
				if ((tsubY != null ? tsubY.length : 0) > primeLength) {
					return false;
				}
				{
					TLInt[] tsubX_ = new TLInt[]{subX};
					SBECCommon.bufferToFieldElement(tsubX, tsubX_, prime);
					subX = tsubX_[0];
				}
				{
					TLInt[] tsubY_ = new TLInt[]{subY};
					SBECCommon.bufferToFieldElement(tsubY, tsubY_, prime);
					subY = tsubY_[0];
				}
				{
					TLInt[] tr_ = new TLInt[]{r};
					SBMath.pointerToLInt(tr_, tR, tR != null ? tR.length : 0);
					r = tr_[0];
				}
				{
					TLInt[] ts_ = new TLInt[]{s};
					SBMath.pointerToLInt(ts_, tS, tS != null ? tS.length : 0);
					s = ts_[0];
				}
				{
					TLInt[] tv_ = new TLInt[]{v};
					// v holds the raw hash only until e is formed and is reused as scratch
					// afterwards.
					SBMath.pointerToLInt(tv_, thash, thash != null ? thash.length : 0);
					v = tv_[0];
				}
				{
					TLInt[] te_ = new TLInt[]{e};
					SBMath.lModEx(v, order, te_);
					e = te_[0];
				}
				if (SBMath.lNull(e)) {
					TLInt[] te_ = new TLInt[]{e};
					SBMath.lInc(te_);
					e = te_[0];
				}
			}
			{
				// r and s must be nonzero and must not be greater than order; this runs after all
				// parsing, and the early return still passes through the finally block.
				if (SBMath.lGreater(r, order) || SBMath.lGreater(s, order) || SBMath.lNull(r) || SBMath.lNull(s)) {
					return false;
				}
			}
			{
				TLInt[] tv_ = new TLInt[]{v};
				TLInt[] tinv = new TLInt[]{inv};
				// lgcd on e and order supplies inv, the multiplier for both s and r below; the
				// value it leaves in v is replaced on the next step.
				SBMath.lgcd(e, order, tv_, tinv);
				v = tv_[0];
				inv = tinv[0];
			}
			{
				TLInt[] tv_ = new TLInt[]{v};
				SBMath.lMult(s, inv, tv_);
				v = tv_[0];
			}
			{
				TLInt[] tu1 = new TLInt[]{u1};
				// u1 = (s * inv) mod order, the scalar applied to the base point.
				SBMath.lModEx(v, order, tu1);
				u1 = tu1[0];
			}
			{
				TLInt[] tu2 = new TLInt[]{u2};
				SBMath.lMult(r, inv, tu2);
				u2 = tu2[0];
			}
			{
				TLInt[] tv_ = new TLInt[]{v};
				SBMath.lModEx(u2, order, tv_);
				v = tv_[0];
			}
			{
				TLInt[] tu2_ = new TLInt[]{u2};
				// Subtracting from order negates the value modulo order, so u2 stands for -(r *
				// inv); with order 11 and r * inv mod 11 = 4, u2 = 7.
				SBMath.lSub(order, v, tu2_);
				u2 = tu2_[0];
			}
			{
				TLInt[] _tz1x = new TLInt[]{z1x};
				TLInt[] _tz1y = new TLInt[]{z1y};
				SBECMath.ecpFpExpJA(X, Y, prime, a, u1, _tz1x, _tz1y, flags);
				z1x = _tz1x[0];
				z1y = _tz1y[0];
			}
			{
				TLInt[] _tz2x = new TLInt[]{z2x};
				TLInt[] _tz2y = new TLInt[]{z2y};
				SBECMath.ecpFpExpJA(subX, subY, prime, a, u2, _tz2x, _tz2y, flags);
				z2x = _tz2x[0];
				z2y = _tz2y[0];
			}
			{
				TLInt[] _tX = new TLInt[]{X};
				TLInt[] _tY = new TLInt[]{Y};
				// Adds the two products to give the candidate point u1 * base + u2 * public in X
				// and Y.
				SBECMath.ecpFpAdd(z1x, z1y, z2x, z2y, prime, a, _tX, _tY, flags);
				X = _tX[0];
				Y = _tY[0];
			}
			// An empty x-coordinate from the addition counts as a failed check before any
			// comparison with r.
			if (X.Length == 0) {
				return false;
			}
			{
				TLInt[] tv_ = new TLInt[]{v};
				// The signature is accepted only when this x-coordinate modulo order equals r
				// exactly.
				SBMath.lModEx(X, order, tv_);
				v = tv_[0];
			}
			return SBMath.lEqual(v, r);
		} finally {
			SBMath.lDestroy(new TLInt[]{e});
			SBMath.lDestroy(new TLInt[]{v});
			SBMath.lDestroy(new TLInt[]{X});
			SBMath.lDestroy(new TLInt[]{Y});
			SBMath.lDestroy(new TLInt[]{a});
			SBMath.lDestroy(new TLInt[]{b});
			SBMath.lDestroy(new TLInt[]{prime});
			SBMath.lDestroy(new TLInt[]{order});
			SBMath.lDestroy(new TLInt[]{subX});
			SBMath.lDestroy(new TLInt[]{subY});
			SBMath.lDestroy(new TLInt[]{r});
			SBMath.lDestroy(new TLInt[]{s});
			SBMath.lDestroy(new TLInt[]{inv});
			SBMath.lDestroy(new TLInt[]{z1x});
			SBMath.lDestroy(new TLInt[]{z2x});
			SBMath.lDestroy(new TLInt[]{z1y});
			SBMath.lDestroy(new TLInt[]{z2y});
			SBMath.lDestroy(new TLInt[]{u1});
			SBMath.lDestroy(new TLInt[]{u2});
		}
	}

	
/**
 * Holds the same text as the EElECError message that deriveKey and sign throw when a key input is
 * wider than the order.
 */
static final String SInvalidECParameter = "Invalid EC parameter";

}
